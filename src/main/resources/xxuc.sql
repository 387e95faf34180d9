-- Schema of the xxuc database (MariaDB): the tables and columns that the models use.
SET NAMES utf8mb4;

CREATE TABLE user (
  userId INT AUTO_INCREMENT PRIMARY KEY,
  nuoNO INT,
  phone VARCHAR(20),
  email VARCHAR(100),
  password VARCHAR(128),
  qq VARCHAR(32),
  weixin VARCHAR(64),
  userName VARCHAR(64),
  userPhoto VARCHAR(255),
  sex VARCHAR(8),
  stateText VARCHAR(255),
  userDesc VARCHAR(255),
  userQR VARCHAR(255),
  phoneProvince VARCHAR(32),
  phoneCity VARCHAR(32),
  phoneAreacode VARCHAR(16),
  phoneCompany VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_token (
  userId VARCHAR(32) PRIMARY KEY,
  getuiClientId VARCHAR(128),
  rongToken VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_phone (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userId VARCHAR(32),
  phone VARCHAR(20),
  province VARCHAR(32),
  city VARCHAR(32),
  company VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE account_pool (
  no INT PRIMARY KEY,
  openState TINYINT NOT NULL DEFAULT 1,
  useState TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

INSERT INTO account_pool(no) VALUES (100001),(100002),(100003),(100004),(100005),(100006),(100007),(100008),(100009),(100010);

CREATE TABLE group_ (
  groupId INT AUTO_INCREMENT PRIMARY KEY,
  groupName VARCHAR(64),
  groupDesc VARCHAR(255),
  groupType INT NOT NULL DEFAULT 0,
  creater VARCHAR(32),
  ytxGroupId VARCHAR(64),
  buluoName VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE group_user (
  groupId INT,
  userId VARCHAR(32),
  isAdmin INT NOT NULL DEFAULT 0,
  noteName VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE friend_tag (
  tagId INT AUTO_INCREMENT PRIMARY KEY,
  userId VARCHAR(32),
  tagName VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE friend_tag_user (
  friendId VARCHAR(32),
  tagId INT
) DEFAULT CHARSET=utf8mb4;
