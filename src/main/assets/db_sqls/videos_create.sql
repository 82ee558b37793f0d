CREATE TABLE IF NOT EXISTS videos (
_id INTEGER PRIMARY KEY AUTOINCREMENT,
key TEXT UNIQUE,
vid TEXT,
title TEXT,
source TEXT,
watchLink TEXT,
duration TEXT,
durationSeconds INTEGER,
resInfoUrl TEXT,
thumbnailUrl TEXT,
publishTime TEXT,
announcer TEXT);
