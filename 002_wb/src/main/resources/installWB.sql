-- Installs the database of the workflow builder on a MariaDB (or MySQL) server.
-- Run it as an administrator, for instance:  mariadb -u root -p < installWB.sql
-- It creates the database `wb`, the user 'wb' (password 'wb': change it below before running,
-- and enter the same under Preferences > Select database ...) and every table.
-- Running it again keeps what is there.

CREATE DATABASE IF NOT EXISTS `wb` CHARACTER SET utf8mb4;

CREATE USER IF NOT EXISTS 'wb'@'localhost' IDENTIFIED BY 'wb';
CREATE USER IF NOT EXISTS 'wb'@'%' IDENTIFIED BY 'wb';
GRANT SELECT, INSERT, UPDATE, DELETE ON `wb`.* TO 'wb'@'localhost';
GRANT SELECT, INSERT, UPDATE, DELETE ON `wb`.* TO 'wb'@'%';

USE `wb`;

-- a reconstruction or workflow; type_code 'r' or 'w'
CREATE TABLE IF NOT EXISTS dataflow (
	id INT AUTO_INCREMENT PRIMARY KEY,
	type_code CHAR(1) NOT NULL,
	user_name VARCHAR(64),
	notes TEXT,
	keywords TEXT,
	model_version INT NOT NULL DEFAULT 1
) ENGINE=InnoDB;

-- a dataflow that is a reconstruction
CREATE TABLE IF NOT EXISTS reconstruction (
	dataflow_id INT PRIMARY KEY
) ENGINE=InnoDB;

-- an actor, a step of a dataflow or of a strand (dataflow_id NULL)
CREATE TABLE IF NOT EXISTS actor (
	id INT AUTO_INCREMENT PRIMARY KEY,
	dataflow_id INT,
	seq INT NOT NULL,
	branch INT NOT NULL,
	parent_branch INT NOT NULL,
	classname VARCHAR(255) NOT NULL,
	state_string VARCHAR(32),
	bypassed BOOLEAN NOT NULL,
	KEY (dataflow_id)
) ENGINE=InnoDB;

-- a setting of an actor: field name, dimension (0 for a scalar, k for array slot k-1) and value
-- as text with the Java class of the value
CREATE TABLE IF NOT EXISTS config (
	id INT AUTO_INCREMENT PRIMARY KEY,
	actor_id INT NOT NULL,
	name VARCHAR(64) NOT NULL,
	dimension INT NOT NULL,
	store_name VARCHAR(255),
	value_type VARCHAR(255),
	value TEXT,
	UNIQUE KEY (actor_id, name, dimension)
) ENGINE=InnoDB;

-- a formula computing a numeric setting of an actor
CREATE TABLE IF NOT EXISTS config_expression (
	actor_id INT NOT NULL,
	name VARCHAR(64) NOT NULL,
	dimension INT NOT NULL,
	formula TEXT NOT NULL,
	PRIMARY KEY (actor_id, name, dimension)
) ENGINE=InnoDB;

-- the data an actor produced, a node of a dataflow
CREATE TABLE IF NOT EXISTS portfolio (
	id INT AUTO_INCREMENT PRIMARY KEY,
	dataflow_id INT,
	seq INT NOT NULL,
	branch INT NOT NULL,
	parent_branch INT NOT NULL,
	type VARCHAR(16) NOT NULL,
	active_dimension INT NOT NULL,
	KEY (dataflow_id)
) ENGINE=InnoDB;

-- one data set of a portfolio
CREATE TABLE IF NOT EXISTS data_element (
	id INT AUTO_INCREMENT PRIMARY KEY,
	portfolio_id INT,
	classname VARCHAR(255) NOT NULL,
	format VARCHAR(30),
	comment VARCHAR(60),
	persistent_fid BOOLEAN NOT NULL,
	KEY (portfolio_id)
) ENGINE=InnoDB;

-- one spectrum dimension of a data element
CREATE TABLE IF NOT EXISTS data_dimension (
	portfolio_id INT NOT NULL,
	spectrum_id INT NOT NULL,
	dimension INT NOT NULL,
	size INT NOT NULL,
	mode VARCHAR(32),
	domain VARCHAR(32),
	sweep_width FLOAT,
	spectral_frequency FLOAT,
	carrier_ppm FLOAT,
	name VARCHAR(64),
	zero_order_phase FLOAT,
	first_order_phase FLOAT,
	first_scale_point FLOAT,
	negate_imaginaries BOOLEAN,
	sign_alternation BOOLEAN,
	PRIMARY KEY (portfolio_id, spectrum_id, dimension)
) ENGINE=InnoDB;

-- one FID of a data element; fid_values holds little-endian 32 bit floats
CREATE TABLE IF NOT EXISTS fid (
	portfolio_id INT NOT NULL,
	spectrum_id INT NOT NULL,
	id INT NOT NULL,
	index1 INT NOT NULL,
	index2 INT NOT NULL,
	index3 INT NOT NULL,
	quad0 VARCHAR(16),
	quad1 VARCHAR(16),
	quad2 VARCHAR(16),
	quad3 VARCHAR(16),
	sample_count SMALLINT NOT NULL DEFAULT 0,
	fid_values LONGBLOB,
	PRIMARY KEY (portfolio_id, spectrum_id, id)
) ENGINE=InnoDB;

-- a named chain of actors
CREATE TABLE IF NOT EXISTS strand (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(128) NOT NULL,
	user_name VARCHAR(64),
	description TEXT,
	KEY (user_name)
) ENGINE=InnoDB;

-- the actor at position seq (from 0) of a strand
CREATE TABLE IF NOT EXISTS strand_actor (
	strand_id INT NOT NULL,
	seq INT NOT NULL,
	actor_id INT NOT NULL,
	PRIMARY KEY (strand_id, seq)
) ENGINE=InnoDB;
