INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('三年级上册',1,1,'apple','n. 苹果','ˈæpl');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('三年级上册',1,2,'cat','n. 猫','kæt');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('三年级上册',2,3,'dog','n. 狗','dɒg');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('三年级上册',2,4,'pen','n. 钢笔','pen');
