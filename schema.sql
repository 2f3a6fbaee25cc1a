-- Sets up the databases, account and fixed tables that ImplementationOfDisconnection reads.
-- Run as the database's root: mariadb -u root < schema.sql (safe to run again).
--
-- The other tables are made by the system that records the data, one per vehicle or one per day:
--   db_gps.`t_veh<vehicleCode>` (TheFieldDataDate DATE, TheFieldDataTime TIME,
--     TheFieldDataDateTime DATETIME, TheFiledTextFileName VARCHAR (the stamp: SI, ON, OF, VD, ER, ...),
--     TheFieldSubject VARCHAR (the location text), Distance DOUBLE (the odometer))
--   db_avlalldata.`t_ip<yyyy_MM_dd>Processed` and db_avlalldata.`t_mails<yyyy_MM_dd>Processed`
--     (unitid VARCHAR, maildate DATE, mailtime TIME)
-- Table names are case-sensitive ("Processed" with a capital P).

CREATE DATABASE IF NOT EXISTS db_gps;
CREATE DATABASE IF NOT EXISTS db_avlalldata;

-- The code connects over TCP to localhost; the loopback hosts cover a server that skips name resolution.
CREATE USER IF NOT EXISTS 'fleetview'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'fleetview'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'fleetview'@'::1' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON db_gps.* TO 'fleetview'@'localhost', 'fleetview'@'127.0.0.1', 'fleetview'@'::1';
GRANT ALL PRIVILEGES ON db_avlalldata.* TO 'fleetview'@'localhost', 'fleetview'@'127.0.0.1', 'fleetview'@'::1';

CREATE TABLE IF NOT EXISTS db_gps.t_ftpdump (
	unitid VARCHAR(50),
	Filedatetime DATETIME
);

CREATE TABLE IF NOT EXISTS db_gps.t_unitreplacement (
	NewUnitID VARCHAR(50),
	VehCode VARCHAR(50),
	InstDate DATE
);
