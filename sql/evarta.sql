-- The database and table that core.Connector writes to (defaults baseName=evarta, baseNameT=files).
CREATE DATABASE IF NOT EXISTS evarta CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS evarta.files (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	path VARCHAR(1024) NOT NULL,
	ip_t VARCHAR(255),
	ip_s VARCHAR(255),
	timeF VARCHAR(32),
	words TEXT,
	text LONGTEXT,
	check_1 INT NOT NULL DEFAULT 0
) CHARACTER SET utf8mb4;
