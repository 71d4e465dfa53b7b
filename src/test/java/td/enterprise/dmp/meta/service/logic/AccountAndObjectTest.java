/*
 * Checks account id types and logical objects on data written through the services themselves.
 * setUp rebuilds the database, stores one physical table, then saves an account object "user" and
 * an object "order" related to it in tenant T. Several tests count rows in T, so they assume only
 * those two objects exist there and that a failed save leaves nothing behind. Other tests use
 * their own tenants to stay apart. The graph and tree tests call getMetaObjectRel with lists and
 * counter maps that it fills.
 */
package td.enterprise.dmp.meta.service.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.service.BusinessModelService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * 账户标识类型与逻辑对象: 通过服务写入的数据上验证查询、关系图/树和错误分支
 */
public class AccountAndObjectTest {

	/**
	 * Tenant shared by setUp and the tests that read its objects, relationships, details and
	 * mappings.
	 */
	private static final String T = "t_obj";

	/**
	 * Services, the two objects and the physical table are set once in setUp and read by every
	 * test.
	 */
	private static MetaAccountIdTypeService accIdTypeService;
	private static MetaObjectService objectService;
	private static MetaAttributeService attributeService;
	private static MetaObjectRelationshipService relService;
	private static MetaObjectRelationshipDetailService detailService;
	private static MetaObjectTableRelationshipService tableRelService;
	private static MetaObject user;
	private static MetaObject order;
	private static PhyTable phyTable;

	@BeforeClass
	public static void setUp() throws Exception {
		// All services come from the context returned by freshContext, so they share the rebuilt
		// database.
		ApplicationContext ctx = MetaDbSupport.freshContext();
		accIdTypeService = ctx.getBean(MetaAccountIdTypeService.class);
		objectService = ctx.getBean(MetaObjectService.class);
		attributeService = ctx.getBean(MetaAttributeService.class);
		relService = ctx.getBean(MetaObjectRelationshipService.class);
		detailService = ctx.getBean(MetaObjectRelationshipDetailService.class);
		tableRelService = ctx.getBean(MetaObjectTableRelationshipService.class);

		// Every object map refers to this table, and the physical table's data app is expected
		// back as the account object's dataApp.
		phyTable = new PhyTable();
		phyTable.setCode("t_user");
		phyTable.setName("user table");
		phyTable.setDataApp("app1");
		phyTable.setTenantId(T);
		ctx.getBean(PhyTableService.class).insert(phyTable);

		// 账户对象(外键关联), 再建由它关联出的行为对象(type 2)
		objectService.saveMetaObject(objectMap("用户", "user", 1, "1", null), "tester", "u1");
		// The account object is looked up by its account id type, and its id becomes the
		// relationship source for order.
		user = objectService.getMetaObjectAccount(T, "phone");
		objectService.saveMetaObject(objectMap("订单", "order", 2, "2", user.getId()), "tester", "u1");
		// Object map keys have the form code-accountIdTypeCode-objectType-tenantId.
		order = objectService.getMetaObjectMapByTenantId(T).get("order-phone-2-" + T);
	}

	/**
	 * Builds the request map saveMetaObject reads. Most values are fixed: account id type "phone",
	 * table t_user, key column uid and one uid attribute. relType and sourceId say how the object
	 * relates to an earlier one.
	 */
	private static Map<String, Object> objectMap(String name, String code, int objectType, String relType, Integer sourceId) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("code", code);
		m.put("objectType", objectType);
		m.put("accountIdTypeCode", "phone");
		m.put("phyTableId", phyTable.getId());
		m.put("phyTableCode", phyTable.getCode());
		m.put("accountCode", "uid");
		m.put("accountCodeIndex", "uid");
		m.put("relationshipType", relType);
		m.put("relationshipTableId", sourceId);
		m.put("relationshipTableCode", "t_user");
		// The column entries are numeric strings: the "12" here comes back as a detail's target
		// attribute id, and leaving one out makes the save fail with NumberFormatException.
		m.put("relationshipColumnOne", "11");
		m.put("relationshipColumnOneCode", "uid");
		m.put("relationshipColumnTwo", "12");
		m.put("relationshipColumnTwoCode", "uid");
		m.put("tenantId", T);
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("name", "用户ID");
		attr.put("code", "uid");
		attr.put("type", "string");
		m.put("selectedObjectAttribute", new ArrayList<Map<String, String>>(Arrays.asList(attr)));
		return m;
	}

	private static MetaAccountIdType accIdType(String code, String name, String tenantId) {
		MetaAccountIdType t = new MetaAccountIdType();
		t.setCode(code);
		t.setName(name);
		t.setTenantId(tenantId);
		t.setCreator("tester");
		t.setCreateBy("u1");
		return t;
	}

	/**
	 * Reads alternating key/value arguments into a map; keys must be Strings because of the cast.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<String> codes(List<MetaAccountIdType> types) {
		List<String> codes = new ArrayList<String>();
		for (MetaAccountIdType t : types) {
			codes.add(t.getCode());
		}
		return codes;
	}

	@Test
	public void accountIdTypesAreSavedQueriedAndDeleted() throws Exception {
		// saveMetaAccIdType returns the saved type, and the batch save adds two more under the
		// same tenant.
		assertEquals("phone", accIdTypeService.saveMetaAccIdType(accIdType("phone", "手机号", "t_acc")).getCode());
		accIdTypeService.batchSaveMetaAccountIdType(Arrays.asList(accIdType("account_id", "跨屏账户", "t_acc"), accIdType("mac", "MAC", "t_acc")));

		// Types come back in the order they were saved.
		assertEquals(Arrays.asList("phone", "account_id", "mac"), codes(accIdTypeService.queryByTenantId("t_acc")));
		assertEquals("MAC", accIdTypeService.queryByCode("mac", "t_acc").getName());
		// The cross-screen account is the type saved as "account_id"; a tenant without one yields
		// null.
		assertEquals("跨屏账户", accIdTypeService.getCrossScreenAccount("t_acc").getName());
		assertNull(accIdTypeService.getCrossScreenAccount("t_none"));
		MetaAccountIdType filter = new MetaAccountIdType();
		filter.setName("手机号");
		assertEquals(Arrays.asList("phone"), codes(accIdTypeService.queryByMetaAccountIdType(filter)));
		// validateAccountIdType takes no tenant, and "mac" passes because it was saved above;
		// "imei" was never saved.
		assertTrue(BusinessModelService.validateAccountIdType("mac"));
		assertFalse(BusinessModelService.validateAccountIdType("imei"));
		assertEquals(3, BusinessModelService.getAccountIdTypes("t_acc").size());

		// deleteByCode returns the number of rows removed, and the deleted code then resolves to
		// null.
		assertEquals(1, accIdTypeService.deleteByCode("mac", "t_acc"));
		assertEquals(Arrays.asList("phone", "account_id"), codes(accIdTypeService.queryByTenantId("t_acc")));
		assertNull(accIdTypeService.queryByCode("mac", "t_acc"));
	}

	@Test
	public void duplicateAccountIdTypeIsRejected() {
		accIdTypeService.saveMetaAccIdType(accIdType("imsi", "IMSI", "t_dup"));
		// The same code with a new name and a new code with the same name are both rejected, each
		// with its own message.
		for (String[] dup : new String[][] { { "imsi", "other", "账户类型编码已存在，请修改" }, { "imsi2", "IMSI", "账户类型名称已存在，请修改" } }) {
			try {
				accIdTypeService.saveMetaAccIdType(accIdType(dup[0], dup[1], "t_dup"));
				fail("duplicate accepted: " + dup[0]);
			} catch (BusinessException e) {
				assertEquals(dup[2], e.getMessage());
			}
		}
		// The rejected type with the new code was not stored.
		assertNull(accIdTypeService.queryByCode("imsi2", "t_dup"));
	}

	@Test
	public void saveMetaObjectWritesObjectAttributesRelationshipDetailAndMapping() {
		// The account object reports the id type code as its account id attribute code, while the
		// related object reports its key column "uid".
		assertEquals("app1", user.getDataApp());
		assertEquals("phone", user.getAccountIdAttributeCode());
		assertEquals("uid", order.getAccountIdAttributeCode());
		assertEquals(Integer.valueOf(1), order.getStatus());
		List<MetaAttribute> attrs = attributeService.queryByMetaObjectId(order.getId());
		assertEquals(1, attrs.size());
		assertEquals("uid", attrs.get(0).getCode());
		assertEquals("order", attrs.get(0).getObjectCode());

		// Relationships are keyed by code because their order is not asserted. The account object
		// gets a type 1 foreign-key relationship with no source, and order gets a relationship
		// from user to order.
		Map<String, MetaObjectRelationship> rels = new HashMap<String, MetaObjectRelationship>();
		for (MetaObjectRelationship r : relService.queryByTenantId(T)) {
			rels.put(r.getCode(), r);
		}
		assertEquals(new HashSet<String>(Arrays.asList("user_foreignKey_rel", "user_order_rel")), rels.keySet());
		MetaObjectRelationship fk = rels.get("user_foreignKey_rel");
		assertEquals(Integer.valueOf(1), fk.getType());
		assertNull(fk.getSourceObjectId());
		assertEquals(user.getId(), fk.getTargetObjectId());
		MetaObjectRelationship rel = rels.get("user_order_rel");
		assertEquals("用户-订单关联", rel.getName());
		assertEquals(user.getId(), rel.getSourceObjectId());
		assertEquals(order.getId(), rel.getTargetObjectId());

		// The second detail belongs to the user-order relationship. Its target attribute 12 comes
		// from relationshipColumnTwo, and its rel table id is the source object's id; the first
		// detail had no source, so its rel table id is null.
		List<MetaObjectRelationshipDetail> details = detailService.queryByTenantId(T);
		assertEquals(2, details.size());
		MetaObjectRelationshipDetail detail = details.get(1);
		assertEquals(rel.getId(), detail.getRelationshipId());
		assertEquals(Integer.valueOf(12), detail.getTargetAttributeId());
		assertEquals(user.getId(), detail.getRelTableId());
		assertNull(details.get(0).getRelTableId());

		// The second mapping links order to the physical table and keeps the table code t_user.
		List<MetaObjectTableRelationship> mappings = tableRelService.queryByTenantId(T);
		assertEquals(2, mappings.size());
		assertEquals("order_mapping", mappings.get(1).getCode());
		assertEquals(order.getId(), mappings.get(1).getObjectId());
		assertEquals(phyTable.getId(), mappings.get(1).getTableId());
		assertEquals("t_user", mappings.get(1).getTableCode());
	}

	@Test
	public void saveMetaObjectRejectsDuplicateAndRollsBackPartialWrite() throws Exception {
		try {
			objectService.saveMetaObject(objectMap("用户2", "user", 1, "1", null), "tester", "u1");
			fail("duplicate object accepted");
		} catch (BusinessException e) {
			assertEquals("逻辑对象已存在，请修改。", e.getMessage());
		}
		// The broken object lacks relationshipColumnTwo, so its save throws NumberFormatException
		// instead of a BusinessException.
		Map<String, Object> broken = objectMap("坏", "broken", 2, "1", null);
		broken.remove("relationshipColumnTwo");
		try {
			objectService.saveMetaObject(broken, "tester", "u1");
			fail("missing number accepted");
		} catch (NumberFormatException e) {
			// object, attribute and relationship were inserted before the failure
		}
		// The counts still match the two objects from setUp, so no row written before the
		// exception remains.
		assertEquals(2, objectService.queryByTenantId(T).size());
		assertEquals(2, attributeService.queryByTenantId(T).size());
		assertEquals(2, relService.queryByTenantId(T).size());
	}

	@Test
	public void metaObjectRelGivesGraphAndTree() throws Exception {
		// The counters must be present before the call because getMetaObjectRel adds to them.
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
		Map<String, Object> counters = new HashMap<String, Object>();
		counters.put("logicNumber", 0);
		counters.put("behaviorsNumber", 0);
		counters.put("sacNumber", 0);
		objectService.getMetaObjectRel(T, "root", "phone", 1, 0, nodes, links, counters);
		// Each node carries the object's type as category and its name. Each link runs from an
		// object to its parent, starting at the given root name.
		assertEquals(Arrays.asList(map("category", 1, "name", "用户", "value", 8), map("category", 2, "name", "订单", "value", 8)), nodes);
		assertEquals(Arrays.asList(map("source", "用户", "target", "root", "weight", 1), map("source", "订单", "target", "用户", "weight", 1)), links);
		assertEquals(map("logicNumber", 2, "behaviorsNumber", 1, "sacNumber", 0), counters);

		// The tree overload returns a map from each name to its children's names and holds its
		// counters in the same map; these counters differ from the graph call's.
		Map<String, Object> tree = objectService.getMetaObjectRel(T, "root", "phone", 1, new HashMap<String, Object>());
		assertEquals(map("root", Arrays.asList("用户"), "用户", Arrays.asList("订单"), "订单", Arrays.asList(),
				"logicNumber", 1, "behaviorsNumber", 1, "sacNumber", 0), tree);
	}

	/** Two objects at one level both have related objects: each links to its own parent, all are counted. */
	@Test
	public void metaObjectRelGraphLinksNestedSiblingsToTheirOwnParent() throws Exception {
		// Each row is name, code, object type and parent code. Parents come first so their ids are
		// already in ids when a child is saved.
		String[][] objects = { { "会员", "member", "1", null }, { "下单", "order", "2", "member" }, { "到店", "visit", "2", "member" },
				{ "商品明细", "item", "4", "order" }, { "浏览", "browse", "2", "visit" } };
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (String[] o : objects) {
			// Objects with no parent get relationship type "1" and a null source; the others use
			// "2" with the parent's id.
			Map<String, Object> m = objectMap(o[0], o[1], Integer.parseInt(o[2]), o[3] == null ? "1" : "2", ids.get(o[3]));
			// Tenant "t" and id type "tdid" keep this tree apart from the objects in T.
			m.put("tenantId", "t");
			m.put("accountIdTypeCode", "tdid");
			objectService.saveMetaObject(m, "tester", "u1");
			ids.put(o[1], objectService.getMetaObjectMapByTenantId("t").get(o[1] + "-tdid-" + o[2] + "-t").getId());
		}
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
		Map<String, Object> counters = map("logicNumber", 0, "behaviorsNumber", 0, "sacNumber", 0);
		objectService.getMetaObjectRel("t", "全部", "tdid", 1, 0, nodes, links, counters);
		// Links are depth-first: 商品明细 under 下单 comes before the sibling 到店.
		assertEquals(Arrays.asList(map("source", "会员", "target", "全部", "weight", 1), map("source", "下单", "target", "会员", "weight", 1),
				map("source", "商品明细", "target", "下单", "weight", 1), map("source", "到店", "target", "会员", "weight", 1),
				map("source", "浏览", "target", "到店", "weight", 1)), links);
		// The counters match five objects, three of them of type 2 and one of type 4.
		assertEquals(map("logicNumber", 5, "behaviorsNumber", 3, "sacNumber", 1), counters);
		// the tree: every other object under 会员, each also counted again under the object it relates to
		Map<String, Object> tree = objectService.getMetaObjectRel("t", "全部", "tdid", 1, new HashMap<String, Object>());
		assertEquals(Arrays.asList(6, 4, 2), Arrays.asList(tree.get("logicNumber"), tree.get("behaviorsNumber"), tree.get("sacNumber")));
	}

	@Test
	public void accountObjectChecksAndObjectMaps() throws Exception {
		// An id type with no account object makes getMetaObjectAccount throw a BusinessException
		// rather than return null.
		assertEquals("user", objectService.getMetaObjectAccount(T, "phone").getCode());
		try {
			objectService.getMetaObjectAccount(T, "mac");
			fail("no account object, but no exception");
		} catch (BusinessException e) {
			assertEquals("查询账户逻辑对象异常", e.getMessage());
		}
		// checkMetaObject gives 1 when the code matches an existing object of the same type, and 0
		// when only the code matches.
		assertEquals(1, objectService.checkMetaObject(objectMap("x", "user", 1, "1", null)));
		assertEquals(0, objectService.checkMetaObject(objectMap("x", "user", 2, "1", null)));
		Map<String, Object> account = objectMap("x", "y", 1, "1", null);
		// checkAccountMetaObject is false for "phone", which already has the user account object,
		// and true for "mac", which has none.
		assertFalse(objectService.checkAccountMetaObject(account));
		account.put("accountIdTypeCode", "mac");
		assertTrue(objectService.checkAccountMetaObject(account));

		// Keys are built from code, id type, object type and tenant, as in setUp.
		assertEquals(new HashSet<String>(Arrays.asList("user-phone-1-" + T, "order-phone-2-" + T)),
				objectService.getMetaObjectMapByTenantId(T).keySet());
		MetaObject cond = new MetaObject();
		cond.setTenantId(T);
		cond.setObjectType(2);
		// With objectType 2 as the filter, only order is returned, keyed by code followed by
		// account id type code.
		Map<String, MetaObject> byObject = objectService.getMetaObjectMapByObject(cond);
		assertEquals(new HashSet<String>(Arrays.asList("orderphone")), byObject.keySet());
		assertEquals(order.getId(), byObject.get("orderphone").getId());
	}
}
