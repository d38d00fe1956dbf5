-- Trampoline module tables for MariaDB/MySQL.

CREATE TABLE IF NOT EXISTS templates (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS navigations (
  id INT AUTO_INCREMENT PRIMARY KEY,
  parent_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0,
  name VARCHAR(255),
  status VARCHAR(20),
  description VARCHAR(255),
  target VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS navigations_templates (
  id INT AUTO_INCREMENT PRIMARY KEY,
  compentity_id INT NOT NULL DEFAULT 0,
  ref_compentity_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS users (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(100),
  password VARCHAR(100) COLLATE utf8mb4_nopad_bin,
  fname VARCHAR(100),
  lname VARCHAR(100),
  email VARCHAR(255),
  status VARCHAR(20),
  type VARCHAR(20),
  created DATETIME,
  updated DATETIME
);

CREATE TABLE IF NOT EXISTS groups (
  id INT AUTO_INCREMENT PRIMARY KEY,
  parent_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0,
  name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS permissions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  component_type VARCHAR(255),
  can_add CHAR(1),
  can_edit CHAR(1),
  can_delete CHAR(1),
  can_activate CHAR(1),
  admin CHAR(1)
);

CREATE TABLE IF NOT EXISTS groups_users (
  id INT AUTO_INCREMENT PRIMARY KEY,
  compentity_id INT NOT NULL DEFAULT 0,
  ref_compentity_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS groups_permissions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  compentity_id INT NOT NULL DEFAULT 0,
  ref_compentity_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0
);
