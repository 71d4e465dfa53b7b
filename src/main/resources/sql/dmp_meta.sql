-- dmp_meta 元数据库表结构 (MySQL dialect)

-- ==== phy ====
CREATE TABLE `TD_PHY_DATA_SOURCE` (
  `id` int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `code` varchar(255) NOT NULL,
  `name` varchar(255) NOT NULL,
  `type` int DEFAULT NULL,
  `data_app` varchar(255) DEFAULT NULL,
  `attr1` varchar(1024) DEFAULT NULL,
  `attr2` varchar(255) DEFAULT NULL,
  `attr3` varchar(255) DEFAULT NULL,
  `attr4` varchar(255) DEFAULT NULL,
  `creator` varchar(255) DEFAULT NULL,
  `create_by` varchar(255) DEFAULT NULL,
  `update_by` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  `tenant_id` varchar(64) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `TD_PHY_TABLE` (
  `id` int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `code` varchar(255) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `data_source_id` int DEFAULT NULL,
  `data_source_code` varchar(255) DEFAULT NULL,
  `data_app` varchar(255) DEFAULT NULL,
  `status` int DEFAULT NULL,
  `creator` varchar(255) DEFAULT NULL,
  `create_by` varchar(255) DEFAULT NULL,
  `update_by` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  `tenant_id` varchar(64) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `TD_PHY_TABLE_COLUMN` (
  `id` int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `code` varchar(255) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `type` varchar(2000) DEFAULT NULL,
  `table_id` int DEFAULT NULL,
  `table_code` varchar(255) DEFAULT NULL,
  `description` varchar(4000) DEFAULT NULL,
  `attr1` varchar(255) DEFAULT NULL,
  `attr2` varchar(255) DEFAULT NULL,
  `attr3` varchar(255) DEFAULT NULL,
  `attr4` varchar(255) DEFAULT NULL,
  `attr5` varchar(255) DEFAULT NULL,
  `status` int DEFAULT NULL,
  `creator` varchar(255) DEFAULT NULL,
  `create_by` varchar(255) DEFAULT NULL,
  `update_by` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime DEFAULT NULL,
  `tenant_id` varchar(64) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ==== logic ====

-- 账户标识类型
CREATE TABLE TD_META_ACCOUNT_ID_TYPE (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  description varchar(1000),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑对象
CREATE TABLE TD_META_OBJECT (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  object_type int,
  account_id_type_code varchar(255),
  object_id_attribute_code varchar(255),
  account_id_attribute_code varchar(255),
  object_time_attribute_code varchar(255),
  offset_attribute_code varchar(255),
  data_app varchar(255),
  status int,
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑对象关联关系
CREATE TABLE TD_META_OBJECT_RELATIONSHIP (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  type int,
  source_object_id int,
  source_object_code varchar(255),
  target_object_id int,
  target_object_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑对象关联关系明细
CREATE TABLE TD_META_OBJECT_RELATIONSHIP_DETAIL (
  id int auto_increment primary key,
  relationship_id int,
  relationship_code varchar(255),
  source_attribute_id int,
  source_attribute_code varchar(255),
  target_attribute_id int,
  target_attribute_code varchar(255),
  rel_table_id int,
  rel_table_code varchar(255),
  rel_table_source_attribute_id int,
  rel_table_source_attribute_code varchar(255),
  rel_object_id int,
  rel_object_code varchar(255),
  rel_object_source_attribute_id int,
  rel_object_source_attribute_code varchar(255),
  rel_object_target_attribute_id int,
  rel_object_target_attribute_code varchar(255),
  description varchar(1000),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑对象与物理表的映射
CREATE TABLE TD_META_OBJECT_TABLE_RELATIONSHIP (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  object_id int,
  object_code varchar(255),
  table_id int,
  table_code varchar(255),
  `partition` varchar(1000),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑属性与物理列的对应关系
CREATE TABLE TD_META_ATTRIBUTE_COLUMN_RELATIONSHIP (
  id int auto_increment primary key,
  relationship_id int,
  relationship_code varchar(255),
  attribute_id int,
  attribute_code varchar(255),
  column_id int,
  column_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- ==== logic (attributes) ====

-- 逻辑对象属性
CREATE TABLE TD_META_ATTRIBUTE (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  type varchar(255),
  object_id int,
  object_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 属性组
CREATE TABLE TD_META_ATTRIBUTE_GROUP (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  type varchar(255),
  account_id_type_id int,
  account_id_type_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 属性组与属性的关联关系
CREATE TABLE TD_META_ATTRIBUTE_GROUP_RELATIONSHIP (
  id int auto_increment primary key,
  relationship_id int,
  relationship_code varchar(255),
  object_id int,
  object_code varchar(255),
  attribute_id int,
  attribute_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 属性类型
CREATE TABLE TD_META_ATTRIBUTE_TYPE (
  id int auto_increment primary key,
  attribute_id int,
  attribute_code varchar(255),
  is_dictionary int default 0,
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 属性展示类型
CREATE TABLE TD_META_ATTRIBUTE_VIEW_TYPE (
  id int auto_increment primary key,
  attribute_id int,
  attribute_code varchar(255),
  type varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 逻辑标签字典
CREATE TABLE TD_BIZ_ATTRIBUTE_VALUE_META (
  id int auto_increment primary key,
  attribute_value varchar(1000),
  attribute_value_alias varchar(1000),
  account_id_type varchar(255),
  phy_table_code varchar(255),
  phy_table_column varchar(255),
  meta_object_code varchar(255),
  attribute_code varchar(255),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- 指标与 cube 的关联关系
CREATE TABLE TD_META_INDICATOR_RELATIONSHIP (
  id int auto_increment primary key,
  name varchar(255),
  code varchar(255),
  type varchar(255),
  account_id_type_id int,
  account_id_type_code varchar(255),
  cube_id int,
  description varchar(1000),
  creator varchar(255),
  create_by varchar(255),
  update_by varchar(255),
  create_time timestamp default current_timestamp,
  update_time datetime,
  tenant_id varchar(64)
);

-- ==== cube ====

CREATE TABLE TD_CUBE_DOMAIN (
  id int auto_increment primary key,
  domain varchar(128) not null,
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null
);

CREATE TABLE TD_CUBE_FACT_TABLE (
  id int auto_increment primary key,
  name varchar(128) not null,
  version varchar(64),
  domain_id int,
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null
);

CREATE TABLE TD_CUBE_COLUMN (
  id int auto_increment primary key,
  fact_id int,
  name varchar(128) not null,
  type varchar(64),
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null
);

CREATE TABLE TD_CUBE_CUBE (
  id int auto_increment primary key,
  name varchar(128) not null,
  domain_id int,
  fact_table_id int,
  engine varchar(64),
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null,
  tenant_id varchar(64)
);

CREATE TABLE TD_CUBE_METRIC (
  id int auto_increment primary key,
  cube_id int,
  column_id int,
  name varchar(128),
  type int,
  compute_by varchar(64),
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null,
  tenant_id varchar(64)
);

CREATE TABLE TD_CUBE_DIMENSION (
  id int auto_increment primary key,
  cube_id int,
  column_id int,
  name varchar(128),
  display_name varchar(128),
  default_value varchar(255),
  type int,
  creator varchar(64),
  create_by varchar(64),
  update_by varchar(64),
  create_time timestamp default current_timestamp,
  update_time timestamp null,
  tenant_id varchar(64)
);

