-- dmp_meta 元数据库表结构 (MySQL dialect)

-- ==== phy ====

-- ==== logic ====

-- ==== logic (attributes) ====

-- ==== cube ====

