-- SQLite experiments database read by be.ac.garvevex.ir.pipelinemodel.sim.ExperimentsDatabase
-- (and so by PipelineModelValidation and ValidationApp): kernels with their instruction graph,
-- measured runs (benchmarks), and the GPUs they ran on.
-- Make one: sqlite3 experiments.sqlite < 001_be/src/main/resources/be/ac/garvevex/ir/pipelinemodel/sim/experiments.sql

CREATE TABLE kernels (
	name TEXT PRIMARY KEY,
	igraph TEXT			-- instruction graph in the text form of InstructionGraph.readFromText (GRAPH line, then <label> <type> <dependencies>)
);

CREATE TABLE architectures (
	id INTEGER PRIMARY KEY,
	warp_size INTEGER,
	local_mem_size INTEGER,		-- bytes
	max_group_size INTEGER
);

CREATE TABLE devices (
	product TEXT PRIMARY KEY,	-- the name shown in the GPU box
	cl_name TEXT,			-- the OpenCL device name, as in benchmarks.cl_name
	cu_count INTEGER,
	p_clock INTEGER,		-- MHz
	arch_id INTEGER REFERENCES architectures(id)
);

CREATE TABLE benchmarks (
	name TEXT REFERENCES kernels(name),
	cl_name TEXT,
	global_0 INTEGER, global_1 INTEGER, global_2 INTEGER,
	local_0 INTEGER, local_1 INTEGER, local_2 INTEGER,
	num_workitems INTEGER,
	workgroup_size INTEGER,
	conc_workgroups INTEGER,
	best_time INTEGER,		-- ns
	num_runs INTEGER,
	warps_per_workgroup INTEGER,
	num_workgroups INTEGER,
	warp_count INTEGER
);
