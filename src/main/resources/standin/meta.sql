create table T_BAS_ISV (FISVID varchar(64) not null);
