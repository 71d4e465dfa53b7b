/*
 * Builds the crowd test data through the services of a fresh context. store() saves an id type,
 * three logical objects each mapped to a physical table, attribute types, view types and one
 * attribute group, and then creates and fills the tables themselves. Objects and attributes are
 * kept in maps so that later steps and tests can read back generated ids. offsets() runs a script
 * on the meta database and returns the offset column it selects.
 */
package td.enterprise.dmp.meta.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeColumnRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeType;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeViewType;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.logic.MetaObjectTableRelationshipPage;
import td.enterprise.dmp.meta.service.logic.MetaAccountIdTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeColumnRelationshipService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeGroupService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeViewTypeService;
import td.enterprise.dmp.meta.service.logic.MetaObjectService;
import td.enterprise.dmp.meta.service.logic.MetaObjectTableRelationshipService;
import td.enterprise.dmp.meta.service.phy.PhyTableColumnService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * Crowd metadata of tenant t1, stored through the services on a fresh meta database: account
 * "user" (type 1), static attribute collection "profile" (type 4) and behavior "visit" (type 2),
 * all of id type "tdid", each mapped to a partitioned table; plus the small tables themselves
 * (crowd_account, crowd_collection, crowd_behavior, in the meta database) for running scripts.
 */
final class CrowdMetadataFixture {

	static final String TENANT = "t1";
	static final String ID_TYPE = "tdid";
	/**
	 * This partition is written onto every mapping; only rows with dt 2016-01-01 fall inside it.
	 */
	static final String PARTITION = "dt='2016-01-01'";

	final ApplicationContext ctx;
	/**
	 * The meta database's template, used for the ALTER, the crowd tables and offsets().
	 */
	final JdbcTemplate jdbc;
	final Map<String, MetaObject> objects = new HashMap<String, MetaObject>();
	/** key: objectCode.attributeCode */
	final Map<String, MetaAttribute> attributes = new HashMap<String, MetaAttribute>();
	/**
	 * The base group, kept so that tests can read it after store.
	 */
	MetaAttributeGroup group;

	/**
	 * Private: instances come only from store(), which fills everything before returning.
	 */
	private CrowdMetadataFixture(ApplicationContext ctx) {
		this.ctx = ctx;
		this.jdbc = ctx.getBean("metaJdbcTemplate", JdbcTemplate.class);
	}

	static CrowdMetadataFixture store() throws Exception {
		CrowdMetadataFixture f = new CrowdMetadataFixture(MetaDbSupport.freshContext());
		f.storeMetadata();
		f.createTables();
		return f;
	}

	private <T> T bean(Class<T> type) {
		return ctx.getBean(type);
	}

	private void storeMetadata() throws Exception {
		// relationship ids past the Integer cache, so the model must match details by id value
		jdbc.execute("ALTER TABLE TD_META_OBJECT_RELATIONSHIP AUTO_INCREMENT = 1000");
		MetaAccountIdType idType = new MetaAccountIdType();
		idType.setName("TDID");
		idType.setCode(ID_TYPE);
		idType.setTenantId(TENANT);
		// Later steps read idType.getId(), so the save must leave the generated id on this
		// instance.
		bean(MetaAccountIdTypeService.class).saveMetaAccIdType(idType);

		// user must be saved first, because profile and visit look up its object and its device_id
		// attribute as their source.
		saveObject(idType, "user", 1, "crowd_account", null, "device_id,offset,gender,age");
		saveObject(idType, "profile", 4, "crowd_collection", "user", "device_id,offset,city");
		saveObject(idType, "visit", 2, "crowd_behavior", "user", "device_id,event,amount,log_time");

		// The time and offset attributes are set on the objects read back after saving, which
		// already carry their ids, and are then written with a second update.
		objects.get("visit").setObjectTimeAttributeCode("log_time");
		bean(MetaObjectService.class).updateByPrimaryKeySelective(objects.get("visit"));
		objects.get("profile").setOffsetAttributeCode("offset");
		bean(MetaObjectService.class).updateByPrimaryKeySelective(objects.get("profile"));

		for (MetaAttribute attribute : attributes.values()) {
			// gender and city are the dictionary attributes; each attribute of every object gets a
			// type row, and only these two also get a select view type.
			boolean dictionary = attribute.getCode().equals("gender") || attribute.getCode().equals("city");
			MetaAttributeType type = new MetaAttributeType();
			type.setAttributeId(attribute.getId());
			type.setAttributeCode(attribute.getCode());
			type.setIsDictionary(dictionary ? 1 : 0);
			type.setTenantId(TENANT);
			bean(MetaAttributeTypeService.class).insert(type);
			if (dictionary) {
				MetaAttributeViewType viewType = new MetaAttributeViewType();
				viewType.setAttributeId(attribute.getId());
				viewType.setAttributeCode(attribute.getCode());
				viewType.setType("select");
				viewType.setTenantId(TENANT);
				bean(MetaAttributeViewTypeService.class).insert(viewType);
			}
		}

		// The group takes attributes from two objects, user.age and profile.city, which are looked
		// up in the attributes map by objectCode.attributeCode.
		group = new MetaAttributeGroup();
		group.setName("基础属性");
		group.setCode("base");
		group.setType("1");
		group.setAccountIdTypeId(idType.getId());
		group.setAccountIdTypeCode(ID_TYPE);
		group.setTenantId(TENANT);
		List<MetaAttributeGroupRelationship> members = new ArrayList<MetaAttributeGroupRelationship>();
		for (String key : Arrays.asList("user.age", "profile.city")) {
			MetaAttributeGroupRelationship member = new MetaAttributeGroupRelationship();
			member.setObjectCode(attributes.get(key).getObjectCode());
			member.setAttributeId(attributes.get(key).getId());
			member.setAttributeCode(attributes.get(key).getCode());
			members.add(member);
		}
		group.setMetaAttributeGroupRelationship(members);
		bean(MetaAttributeGroupService.class).saveMetaAttributeGroup(group);
	}

	/**
	 * A physical table with tenant_id, dt and one column per attribute, the logic object on it
	 * (joined from its source on device_id), the mapping's partition and its attribute-column rows.
	 */
	private void saveObject(MetaAccountIdType idType, String code, int objectType, String table, String source,
			String attributeCodes) throws Exception {
		// The physical table is inserted first; its generated id is then used by the columns and
		// by the object map.
		PhyTable phyTable = new PhyTable();
		phyTable.setCode(table);
		phyTable.setName(table);
		phyTable.setDataApp("dmp");
		phyTable.setStatus(1);
		phyTable.setTenantId(TENANT);
		bean(PhyTableService.class).insert(phyTable);
		Map<String, Integer> columnIds = new LinkedHashMap<String, Integer>();
		// tenant_id and dt come before the attribute columns; for user that gives tenant_id, dt,
		// device_id, offset, gender and age.
		for (String column : ("tenant_id,dt," + attributeCodes).split(",")) {
			PhyTableColumn phyColumn = new PhyTableColumn();
			phyColumn.setCode(column);
			phyColumn.setName(column);
			phyColumn.setType("string");
			phyColumn.setTableId(phyTable.getId());
			phyColumn.setTableCode(table);
			phyColumn.setStatus(1);
			phyColumn.setTenantId(TENANT);
			bean(PhyTableColumnService.class).insert(phyColumn);
			// Column ids by code, used later to point each attribute at the column with the same
			// code.
			columnIds.put(column, phyColumn.getId());
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", code);
		map.put("code", code);
		map.put("objectType", objectType);
		map.put("accountIdTypeId", idType.getId());
		map.put("accountIdTypeCode", ID_TYPE);
		map.put("phyTableId", phyTable.getId());
		map.put("phyTableCode", table);
		map.put("accountCode", "device_id");
		map.put("accountCodeIndex", "device_id");
		// 1 for an object with no source, like user; 2 for profile and visit, which join from
		// user.
		map.put("relationshipType", source == null ? "1" : "2");
		// The source object's id, or null for user.
		map.put("relationshipTableId", source == null ? null : objects.get(source).getId());
		map.put("relationshipTableCode", source);
		// Id of the source's device_id attribute, which is why the source's attributes must
		// already be in the map; 0 for user.
		map.put("relationshipColumnOne", source == null ? 0 : attributes.get(source + ".device_id").getId());
		map.put("relationshipColumnOneCode", "device_id");
		// the target attribute is saved in the same call; these jobs read only its code
		map.put("relationshipColumnTwo", 0);
		map.put("relationshipColumnTwoCode", "device_id");
		map.put("tenantId", TENANT);
		List<Map<String, String>> selected = new ArrayList<Map<String, String>>();
		// Only the listed codes become attributes, so tenant_id and dt get columns but no
		// attribute.
		for (String attributeCode : attributeCodes.split(",")) {
			Map<String, String> attribute = new HashMap<String, String>();
			attribute.put("name", attributeCode);
			attribute.put("code", attributeCode);
			attribute.put("type", "string");
			selected.add(attribute);
		}
		map.put("selectedObjectAttribute", selected);
		MetaObjectService metaObjectService = bean(MetaObjectService.class);
		metaObjectService.saveMetaObject(map, "tester", "tester");

		MetaObject metaObject = new MetaObject();
		metaObject.setCode(code);
		metaObject.setTenantId(TENANT);
		// saveMetaObject takes a map, so the stored object, with its id, is read back by code and
		// tenant.
		metaObject = metaObjectService.queryByObject(metaObject).get(0);
		objects.put(code, metaObject);

		MetaObjectTableRelationshipPage page = new MetaObjectTableRelationshipPage();
		page.setObjectCode(code);
		page.setTenantId(TENANT);
		MetaObjectTableRelationshipService mappings = bean(MetaObjectTableRelationshipService.class);
		// The mapping that saveMetaObject created for this object, fetched here so its partition
		// can be set.
		MetaObjectTableRelationship mapping = mappings.queryBySingle(page);
		mapping.setPartition(PARTITION);
		mappings.updateByPrimaryKeySelective(mapping);

		// Each attribute is linked through the mapping to the column with the same code;
		// columnIds.get gives null if no column has that code.
		for (MetaAttribute attribute : bean(MetaAttributeService.class).queryByMetaObjectId(metaObject.getId())) {
			attributes.put(code + "." + attribute.getCode(), attribute);
			MetaAttributeColumnRelationship row = new MetaAttributeColumnRelationship();
			row.setRelationshipId(mapping.getId());
			row.setRelationshipCode(mapping.getCode());
			row.setAttributeId(attribute.getId());
			row.setAttributeCode(attribute.getCode());
			row.setColumnId(columnIds.get(attribute.getCode()));
			row.setColumnCode(attribute.getCode());
			row.setTenantId(TENANT);
			bean(MetaAttributeColumnRelationshipService.class).insert(row);
		}
	}

	/** The tables the metadata maps to; the rows of dt 2016-01-02 lie outside the partition. */
	private void createTables() {
		// The column order differs from that of the stored column rows; the inserts below are
		// positional, so they follow this create order.
		jdbc.execute("create table crowd_account (tenant_id varchar(64), `offset` int, device_id varchar(64),"
				+ " gender varchar(8), age int, dt varchar(10))");
		// Offsets 1 and 2 fall in the partition; offset 3, dated 2016-01-02, lies outside it.
		jdbc.execute("insert into crowd_account values ('t1', 1, 'd1', 'm', 30, '2016-01-01'),"
				+ " ('t1', 2, 'd2', 'f', 25, '2016-01-01'), ('t1', 3, 'd3', 'm', 40, '2016-01-02')");
		jdbc.execute("create table crowd_collection (tenant_id varchar(64), device_id varchar(64), `offset` int,"
				+ " city varchar(16), dt varchar(10))");
		// As with accounts, d1 and d2 are in the partition, with cities bj and sh, and d3 is
		// outside.
		jdbc.execute("insert into crowd_collection values ('t1', 'd1', 1, 'bj', '2016-01-01'),"
				+ " ('t1', 'd2', 2, 'sh', '2016-01-01'), ('t1', 'd3', 3, 'bj', '2016-01-02')");
		jdbc.execute("create table crowd_behavior (tenant_id varchar(64), device_id varchar(64), event varchar(16),"
				+ " amount int, log_time datetime, dt varchar(10))");
		// Inside the partition d1 has two buys totalling 30, and d2 has one buy of 5 and a view of
		// 0; the buy of 50 by d3 lies outside.
		jdbc.execute("insert into crowd_behavior values ('t1', 'd1', 'buy', 10, '2016-01-01 10:00:00', '2016-01-01'),"
				+ " ('t1', 'd1', 'buy', 20, '2016-01-01 11:00:00', '2016-01-01'),"
				+ " ('t1', 'd2', 'buy', 5, '2016-01-01 12:00:00', '2016-01-01'),"
				+ " ('t1', 'd2', 'view', 0, '2016-01-01 13:00:00', '2016-01-01'),"
				+ " ('t1', 'd3', 'buy', 50, '2016-01-02 09:00:00', '2016-01-02')");
	}

	/** The offsets a script selects, in its order. */
	List<Object> offsets(String script) {
		// Each row must have a column labelled offset that holds a number; its int value is kept
		// in row order, and a null value would throw.
		List<Object> offsets = new ArrayList<Object>();
		for (Map<String, Object> row : jdbc.queryForList(script)) {
			offsets.add(((Number) row.get("offset")).intValue());
		}
		return offsets;
	}
}
