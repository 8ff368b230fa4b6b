create table country(countryid integer primary key, Zh_CN varchar(50));
insert into country(countryid, Zh_CN) values(1, 'ÖÐ¹ú');
