CREATE TABLE userprofile (ID INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, pwd TEXT, loginid TEXT, sex INTEGER, mds TEXT, time TEXT, nickname TEXT, userpic TEXT, birthday TEXT, accountid TEXT);
