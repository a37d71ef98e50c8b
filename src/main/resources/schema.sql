-- Tables of the scheduler, in the database that src/properties/configuration.properties names.
-- Safe to load twice. db/start-mariadb.sh loads it.

CREATE TABLE IF NOT EXISTS nodes (
  idnode INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ipadress VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS estado (
  idestado VARCHAR(30) NOT NULL PRIMARY KEY,
  description VARCHAR(100) NOT NULL,
  isFinal BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS jobs (
  idjob INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  idnode INT NOT NULL,
  idestado VARCHAR(30) NOT NULL,
  offsetjob VARCHAR(100),
  executionCmd VARCHAR(1000),
  executionEnv VARCHAR(1000),
  executionParm VARCHAR(1000),
  lastRC INT NOT NULL DEFAULT 0,
  numberofTransitions INT NOT NULL DEFAULT 0,
  numberofExecutions INT NOT NULL DEFAULT 0,
  insertTimestamp DATETIME,
  lastUpdateTimestamp DATETIME,
  pattern VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS transacciones (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  idjob INT NOT NULL,
  idestado VARCHAR(30) NOT NULL,
  timestamp DATETIME,
  offsetjob VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS executions (
  idjob INT NOT NULL,
  offsetjob VARCHAR(100),
  position INT NOT NULL,
  line TEXT,
  timestamp DATETIME(3) NOT NULL
);

INSERT IGNORE INTO estado (idestado, description, isFinal) VALUES
  ('PENDING', 'Pending to be scheduled', FALSE),
  ('SCHEDULED', 'Scheduled', FALSE),
  ('DESCHEDULING', 'Pending to be descheduled', FALSE),
  ('DESCHEDULED', 'Descheduled', TRUE),
  ('RESCHEDULING', 'Pending to be rescheduled', FALSE),
  ('RESCHEDULED', 'Rescheduled', FALSE),
  ('EXECUTE NOW', 'Pending to be run at once', FALSE),
  ('SUBMIT REQUEST', 'Being sent to its node', FALSE),
  ('SUBMIT IN PROGRESS', 'Sent to its node, running', FALSE),
  ('SUBMIT FAILED', 'Could not be sent to its node', TRUE),
  ('EXECUTION SUCCESFUL', 'Run ended with return code 0', TRUE),
  ('EXECUTION FAILED', 'Run ended with another return code', TRUE);
