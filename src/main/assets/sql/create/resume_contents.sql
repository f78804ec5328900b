CREATE TABLE IF NOT EXISTS resume_contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, content_id TEXT, bitrate TEXT, part INTEGER, resume_position INTEGER, play_type TEXT);
