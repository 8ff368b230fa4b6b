create table city(countryid integer, provinceid integer, cityid integer primary key, Zh_CN varchar(50));
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 1, 101, '北京市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 5, 501, '石家庄市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 5, 502, '保定市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 6, 601, '济南市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 6, 602, '青岛市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 7, 701, '南京市');
insert into city(countryid, provinceid, cityid, Zh_CN) values(1, 7, 702, '苏州市');
