-- SQLite performance database read by be.caldelin.http.GPUPerfDB.setDatabase
-- (and so by be.caldelin.BenchmarksInspectionPanel): OpenCL devices and their microbenchmark results.
-- Make one: sqlite3 perf.sqlite < 001_be/src/main/resources/be/caldelin/http/performance.sql

CREATE TABLE opencl_device (
	id_device INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	vendor TEXT,			-- OpenCLDevice.VENDOR name: NVIDIA, AMD, INTEL, UNKNOWN
	clock_frequency INTEGER,	-- MHz
	nbr_cu INTEGER,
	max_local_mem INTEGER,
	max_buffer_size INTEGER,
	max_wg_size INTEGER,
	warp_size INTEGER,
	type TEXT			-- OpenCLDevice.DEVICE_TYPE name: CPU, GPU, UNKNOWN
);

CREATE TABLE microbenchmark_result (
	fk_device INTEGER REFERENCES opencl_device(id_device),
	FK_mb_name TEXT,		-- e.g. COMP/SP/1, MEMORY/Global/Float/MainMemory
	results_array TEXT,		-- JSON object keyed by ResultType names, e.g. {"Performance":1000,"SmallLambda":1}
	mode TEXT,			-- uBRunner.MODE name (TEST, FAST, ACCURATE) or 'null'
	mb_version REAL,
	created_at TEXT
);

-- Optional: with the table parameter_value present, lambdas of COMP and MEMORY microbenchmarks are
-- read from these two tables instead of from microbenchmark_result.
-- CREATE TABLE parameter (id_parameter INTEGER PRIMARY KEY, parametername TEXT);	-- SmallLambda, BigLambda, MaximalPerformance, MaximalBandwidth, RidgePoint, MemorySize
-- CREATE TABLE parameter_value (value REAL, FK_parameter INTEGER, FK_device INTEGER, FK_mb_name TEXT);
