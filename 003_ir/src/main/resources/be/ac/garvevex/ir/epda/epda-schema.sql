-- Tables of an EPDA database that epda.ExpRecorder (Application, Experiment, ExpVariable) reads
-- and writes. Load into an empty MySQL/MariaDB database, e.g.  mariadb test < epda-schema.sql
-- The recorder adds one column per new experiment variable to Experiments itself (ALTER TABLE).
-- type and dataType hold the ordinals of ExpVariable.TYPE and ExpVariable.DATA_TYPE.

CREATE TABLE Applications (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user VARCHAR(100),
  project VARCHAR(100),
  name VARCHAR(100),
  version VARCHAR(50),
  comment VARCHAR(255),
  source VARCHAR(255),
  nbrExps INT
);

CREATE TABLE Experiments (
  appID INT NOT NULL,
  ID INT NOT NULL,
  comment VARCHAR(255),
  date VARCHAR(50),
  time BIGINT
);

CREATE TABLE ExpVariables (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(64),
  appID INT,
  type INT,
  dataType INT,
  unit VARCHAR(50),
  comment VARCHAR(255),
  defaultValue VARCHAR(50)
);
