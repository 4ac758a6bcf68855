-- The database of the program, its user and its tables: mariadb -uroot < src/main/resources/schema.sql
CREATE DATABASE IF NOT EXISTS accounting;
CREATE USER IF NOT EXISTS 'accounting'@'%' IDENTIFIED BY 'accounting';
GRANT ALL ON accounting.* TO 'accounting'@'%';
USE accounting;

CREATE TABLE IF NOT EXISTS account (
    AccountID INT AUTO_INCREMENT PRIMARY KEY,
    AccountName VARCHAR(100) NOT NULL,
    Nature VARCHAR(6) NOT NULL
);

CREATE TABLE IF NOT EXISTS subsidiary (
    SubsidiaryID INT AUTO_INCREMENT PRIMARY KEY,
    SubsidiaryName VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS vouchersummary (
    TransactionNo VARCHAR(20) PRIMARY KEY,
    DocumentNo VARCHAR(30),
    TransactionDate DATE NOT NULL,
    Representative VARCHAR(100),
    Terms INT NOT NULL DEFAULT 0,
    Posted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS voucher (
    TransactionID INT AUTO_INCREMENT PRIMARY KEY,
    TransactionNo VARCHAR(20) NOT NULL REFERENCES vouchersummary (TransactionNo),
    AccountID INT NOT NULL REFERENCES account (AccountID),
    SubsidiaryID INT NOT NULL REFERENCES subsidiary (SubsidiaryID),
    Nature VARCHAR(6) NOT NULL,
    Amount DECIMAL(15, 2) NOT NULL,
    Explanation VARCHAR(255),
    ReferenceID INT REFERENCES voucher (TransactionID)
);

CREATE TABLE IF NOT EXISTS setting (
    SettingID INT PRIMARY KEY
);
INSERT IGNORE INTO setting VALUES (1);
