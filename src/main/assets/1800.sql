INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('初中1800词',1,1,'think','v. 想；认为','θɪŋk');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('初中1800词',1,2,'mother','n. 母亲','ˈmʌðə');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('初中1800词',2,3,'vision','n. 视力；视野','ˈvɪʒn');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('初中1800词',2,4,'yellow','adj. 黄色的','ˈjeləʊ');
