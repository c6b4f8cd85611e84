INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('四年级',1,1,'chair','n. 椅子','tʃeə');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('四年级',1,2,'jump','v. 跳','dʒʌmp');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('四年级',2,3,'car','n. 小汽车','kɑː');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('四年级',2,4,'horse','n. 马','hɔːs');
