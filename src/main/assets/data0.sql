INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('一年级',1,1,'cake','n. 蛋糕','keɪk');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('一年级',1,2,'bike','n. 自行车','baɪk');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('一年级',2,3,'boy','n. 男孩','bɔɪ');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('一年级',2,4,'cow','n. 奶牛','kaʊ');
