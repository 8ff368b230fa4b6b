create table province(countryid integer, provinceid integer primary key, Zh_CN varchar(50));
insert into province(countryid, provinceid, Zh_CN) values(1, 1, '北京市');
insert into province(countryid, provinceid, Zh_CN) values(1, 5, '河北省');
insert into province(countryid, provinceid, Zh_CN) values(1, 6, '山东省');
insert into province(countryid, provinceid, Zh_CN) values(1, 7, '江苏省');
