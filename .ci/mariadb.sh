#!/bin/sh
# MariaDB for job J20 (database.StandardDatabase, epda.ExpRecorder) and network Experiments, and their tests;
# run as root from the repo root.
set -e
command -v mariadbd >/dev/null 2>&1 || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
mariadb-admin ping >/dev/null 2>&1 || service mariadb start || { mysqld_safe >/dev/null 2>&1 & }
for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS test;
CREATE DATABASE IF NOT EXISTS EPDA_CSxNT;
CREATE DATABASE IF NOT EXISTS gpgpu3;
CREATE USER IF NOT EXISTS 'EPPAUser'@'localhost' IDENTIFIED BY '';
GRANT ALL ON test.* TO 'EPPAUser'@'localhost';
GRANT ALL ON EPDA_CSxNT.* TO 'EPPAUser'@'localhost';
CREATE USER IF NOT EXISTS 'gpgpu'@'localhost' IDENTIFIED BY 'gpgpu-local';
GRANT ALL ON gpgpu3.* TO 'gpgpu'@'localhost';
SQL
# the EPDA tables, in each database the recorder writes to (ExpRecorder main: test; network Experiments: EPDA_CSxNT)
for db in test EPDA_CSxNT; do
  mariadb -e "SELECT 1 FROM Applications LIMIT 1" "$db" >/dev/null 2>&1 ||
    mariadb "$db" < 003_ir/src/main/resources/be/ac/garvevex/ir/epda/epda-schema.sql
done
