INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('体验词库',1,1,'book','n. 书','bʊk');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('体验词库',1,2,'fish','n. 鱼','fɪʃ');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('体验词库',2,3,'milk','n. 牛奶','mɪlk');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('体验词库',2,4,'bag','n. 书包','bæg');
