INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('二年级',1,1,'boat','n. 小船','bəʊt');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('二年级',1,2,'hair','n. 头发','heə');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('二年级',2,3,'ear','n. 耳朵','ɪə');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('二年级',2,4,'bird','n. 鸟','bɜːd');
