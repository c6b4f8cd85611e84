INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('小学1000词',1,1,'red','adj. 红色的','red');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('小学1000词',1,2,'sun','n. 太阳','sʌn');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('小学1000词',2,3,'tree','n. 树','triː');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('小学1000词',2,4,'ship','n. 轮船','ʃɪp');
