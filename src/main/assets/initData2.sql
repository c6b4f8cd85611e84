INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('五年级',1,1,'moon','n. 月亮','muːn');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('五年级',1,2,'window','n. 窗户','ˈwɪndəʊ');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('五年级',2,3,'dress','n. 连衣裙','dres');
INSERT OR REPLACE INTO words(grade,unitNum,sort,word,meaning,pronunciation) VALUES('五年级',2,4,'zoo','n. 动物园','zuː');
INSERT OR REPLACE INTO english_questions(id,question,option_a,option_b,option_c,option_d,answer,analysis,bookid,subject,type,grade) VALUES(1,'This is ___ apple.','a','an','the','/','B','apple 以元音音素开头，用 an。',1,'english','choice','五年级');
INSERT OR REPLACE INTO english_questions(id,question,option_a,option_b,option_c,option_d,answer,analysis,bookid,subject,type,grade) VALUES(2,'I ___ a cat.','has','have','is','am','B','主语是 I，用 have。',1,'english','choice','五年级');
INSERT OR REPLACE INTO english_questions(id,question,option_a,option_b,option_c,option_d,answer,analysis,bookid,subject,type,grade) VALUES(3,'What colour is the sun? It is ___.','red','blue','black','green','A','太阳通常画成红色，选 red。',1,'english','choice','五年级');
