/*
 * Exercises the attribute group, group relationship, tag dictionary and indicator relationship
 * services against a meta database that setUp recreates once for the class. The static helpers
 * insert objects and attributes, or build unsaved groups whose relationships copy each member
 * attribute's object code, id and code. The tests save through the services and read rows back by
 * id, tenant, code or search page. The service fields are static and filled only in setUp, so the
 * helpers depend on it having run. The group, dictionary and indicator tests keep to separate
 * tenants (t1; global, t2 and t3; t4 and t5), so their rows do not mix.
 */
package td.enterprise.dmp.meta.service.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.entity.logic.BizAttributeValueMeta;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaIndicatorRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.page.logic.MetaAttributeGroupPage;
import td.enterprise.dmp.meta.page.logic.MetaIndicatorRelationshipPage;
import td.enterprise.dmp.meta.service.BusinessModelService;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * Attribute groups with their relationships, the tag dictionary and indicator relationships.
 */
public class AttributeGroupAndDictionaryTest {

	/**
	 * Filled once in setUp from the shared Spring context and read by the static helpers as well
	 * as the tests.
	 */
	private static MetaAttributeGroupService groups;
	private static MetaAttributeGroupRelationshipService groupRels;
	private static MetaObjectService objects;
	private static MetaAttributeService attributes;
	private static BizAttributeValueMetaService dictionary;
	private static MetaIndicatorRelationshipService indicators;
	private static MetaObjectTableRelationshipService tableRels;

	@BeforeClass
	public static void setUp() throws Exception {
		// freshContext drops and reloads the meta schema before returning the context, so the
		// class starts from empty tables even though the context itself is shared across test
		// classes in the JVM.
		ApplicationContext ctx = MetaDbSupport.freshContext();
		groups = ctx.getBean(MetaAttributeGroupService.class);
		groupRels = ctx.getBean(MetaAttributeGroupRelationshipService.class);
		objects = ctx.getBean(MetaObjectService.class);
		attributes = ctx.getBean(MetaAttributeService.class);
		dictionary = ctx.getBean(BizAttributeValueMetaService.class);
		indicators = ctx.getBean(MetaIndicatorRelationshipService.class);
		tableRels = ctx.getBean(MetaObjectTableRelationshipService.class);
	}

	/**
	 * Inserts an object of type 1 on account id type phone; callers read o.getId() afterwards,
	 * relying on insert to set the generated id.
	 */
	private static MetaObject object(String code, String name, String tenantId) throws Exception {
		MetaObject o = new MetaObject();
		o.setCode(code);
		o.setName(name);
		o.setObjectType(1);
		o.setAccountIdTypeCode("phone");
		o.setTenantId(tenantId);
		objects.insert(o);
		return o;
	}

	/**
	 * The attribute takes object id, object code and tenant from the already inserted object, so
	 * the object must be inserted first.
	 */
	private static MetaAttribute attribute(MetaObject o, String code, String name) throws Exception {
		MetaAttribute a = new MetaAttribute();
		a.setCode(code);
		a.setName(name);
		a.setObjectId(o.getId());
		a.setObjectCode(o.getCode());
		a.setTenantId(o.getTenantId());
		attributes.insert(a);
		return a;
	}

	/**
	 * Builds an unsaved group of type 1, account id type 1/phone, tenant t1. A null id makes
	 * saveMetaAttributeGroup insert and a set id makes it update, as the test below shows. Each
	 * member becomes one relationship with only object code, attribute id and attribute code;
	 * object id and relationship code are left for the service to fill, which the read-back
	 * asserts check.
	 */
	private static MetaAttributeGroup group(Integer id, String code, String name, MetaAttribute... members) {
		MetaAttributeGroup g = new MetaAttributeGroup();
		g.setId(id);
		g.setCode(code);
		g.setName(name);
		g.setType("1");
		g.setAccountIdTypeId(1);
		g.setAccountIdTypeCode("phone");
		g.setTenantId("t1");
		List<MetaAttributeGroupRelationship> rels = new ArrayList<MetaAttributeGroupRelationship>();
		for (MetaAttribute a : members) {
			MetaAttributeGroupRelationship rel = new MetaAttributeGroupRelationship();
			rel.setObjectCode(a.getObjectCode());
			rel.setAttributeId(a.getId());
			rel.setAttributeCode(a.getCode());
			rels.add(rel);
		}
		g.setMetaAttributeGroupRelationship(rels);
		return g;
	}

	private static List<String> attributeCodes(List<MetaAttributeGroupRelationship> rels) {
		List<String> codes = new ArrayList<String>();
		for (MetaAttributeGroupRelationship rel : rels) {
			codes.add(rel.getAttributeCode());
		}
		return codes;
	}

	/**
	 * Passes only if the save throws BusinessException with exactly this message; a save that
	 * succeeds fails the test, and any other exception propagates.
	 */
	private static void assertDuplicateRejected(MetaAttributeGroup g) throws Exception {
		try {
			groups.saveMetaAttributeGroup(g);
			fail("duplicate group saved");
		} catch (BusinessException e) {
			assertEquals("属性组已存在，请修改。", e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void attributeGroupIsSavedWithRelationshipsAndReadBack() throws Exception {
		MetaObject user = object("user", "用户", "t1");
		MetaObject order = object("order", "订单", "t1");
		MetaAttribute age = attribute(user, "age", "年龄");
		MetaAttribute city = attribute(user, "city", "城市");
		MetaAttribute amount = attribute(order, "amount", "金额");

		// base holds one attribute of each object (age of user, amount of order); ext has no
		// members.
		MetaAttributeGroup base = group(null, "base", "基础", age, amount);
		groups.saveMetaAttributeGroup(base);
		MetaAttributeGroup ext = group(null, "ext", "扩展");
		groups.saveMetaAttributeGroup(ext);

		MetaAttributeGroup byId = new MetaAttributeGroup();
		byId.setId(base.getId());
		// With only the id set, the relationships come back in the order they were given, age then
		// amount; object id and relationship code were never set by group() and so are filled by
		// the service.
		List<MetaAttributeGroupRelationship> rels = groups.queryCollectionByList(byId).getMetaAttributeGroupRelationship();
		assertEquals(Arrays.asList("age", "amount"), attributeCodes(rels));
		assertEquals(user.getId(), rels.get(0).getObjectId());
		assertEquals(order.getId(), rels.get(1).getObjectId());
		assertEquals("base", rels.get(1).getRelationshipCode());
		assertEquals(Arrays.asList("age", "amount"), attributeCodes(groupRels.queryListByMetaAttrGpCodeType("t1", "base", "1")));

		// The UI map takes the id as a string and nests attributes under objects: one entry per
		// object code, each with a one-element attributes list, since base has one attribute per
		// object. The entry order is not asserted, hence the branch on the object code.
		Map<String, Object> ui = groups.getMetaAtrrGpAndRel4Ui(String.valueOf(base.getId()));
		assertEquals("基础", ui.get("name"));
		List<Map<String, Object>> uiObjects = (List<Map<String, Object>>) ui.get("metaAttributeGroupRelationship");
		assertEquals(2, uiObjects.size());
		for (Map<String, Object> uiObject : uiObjects) {
			List<Map<String, Object>> attrs = (List<Map<String, Object>>) uiObject.get("attributes");
			assertEquals(1, attrs.size());
			if ("user".equals(uiObject.get("id"))) {
				assertEquals("用户", uiObject.get("name"));
				assertEquals("age", attrs.get(0).get("id"));
				assertEquals(age.getId(), attrs.get(0).get("attributeId"));
				assertEquals("年龄", attrs.get(0).get("attributeName"));
			} else {
				assertEquals("订单", uiObject.get("name"));
				assertEquals("金额", attrs.get(0).get("attributeName"));
			}
		}

		// The map keys join code, type, account id type id, account id type code and tenant with
		// dashes: for base that is base-1-1-phone-t1.
		assertEquals(base.getId(), BusinessModelService.findByAttributeGroupTypeAndCode("t1", "phone", "1", "base").getId());
		assertEquals(new HashSet<String>(Arrays.asList("base-1-1-phone-t1", "ext-1-1-phone-t1")),
				groups.getMetaAttrGpMapByTenantId("t1").keySet());

		// Searching the code for as matches base but not ext, so the search matches part of the
		// code; the pager's rowCount reports the single hit.
		MetaAttributeGroupPage page = new MetaAttributeGroupPage();
		page.setTenantId("t1");
		page.setCode("as");
		List<MetaAttributeGroup> found = groups.queryWithSearchByList(page);
		assertEquals(1, page.getPager().getRowCount());
		assertEquals("base", found.get(0).getCode());

		// Only the user object gets a table mapping. findByAttributeId then finds user_table for
		// age, a member of base, and null for city, which base does not contain at this point.
		MetaObjectTableRelationship mapping = new MetaObjectTableRelationship();
		mapping.setObjectId(user.getId());
		mapping.setObjectCode("user");
		mapping.setTableCode("user_table");
		mapping.setTenantId("t1");
		tableRels.insert(mapping);
		assertEquals("user_table", tableRels.findByAttributeId("1", "phone", "t1", age.getId(), "base").getTableCode());
		assertNull(tableRels.findByAttributeId("1", "phone", "t1", city.getId(), "base"));

		// A second group with the same code, type, account id type and tenant is rejected.
		assertDuplicateRejected(group(null, "base", "重复"));
		// and so is an update that gives another group the same code and type
		assertDuplicateRejected(group(ext.getId(), "base", "重复"));
		// Neither rejected save added a row: t1 still holds exactly base and ext.
		assertEquals(2, groups.queryByTenantId("t1").size());

		// An update replaces the relationships.
		groups.saveMetaAttributeGroup(group(base.getId(), "base", "基础2", city));
		// The update renamed base and left city as its only member, so the age and amount
		// relationships were dropped rather than kept beside it.
		assertEquals("基础2", groups.selectByPrimaryKey(base.getId()).getName());
		List<String> memberCodes = new ArrayList<String>();
		for (MetaAttribute a : attributes.queryByMetaAttributeGroupId(base.getId())) {
			memberCodes.add(a.getCode());
		}
		assertEquals(Arrays.asList("city"), memberCodes);

		// Delete takes the id as a string; base was the only group with members, so no
		// relationship rows remain for t1.
		groups.deleteMetaAttributeGroup(String.valueOf(base.getId()));
		assertNull(groups.selectByPrimaryKey(base.getId()));
		assertEquals(0, groupRels.queryByTenantId("t1").size());
		// An unknown id is only logged.
		groups.deleteMetaAttributeGroup("99999");
		// Only ext remains: the unknown id threw nothing and removed nothing.
		assertEquals(1, groups.queryByTenantId("t1").size());
	}

	/**
	 * Builds an unsaved gender value of object user and account id type phone; passing null value
	 * and alias turns it into a query condition for one tenant.
	 */
	private static BizAttributeValueMeta dictionaryValue(String tenantId, String value, String alias) {
		BizAttributeValueMeta v = new BizAttributeValueMeta();
		v.setTenantId(tenantId);
		v.setAttributeCode("gender");
		v.setMetaObjectCode("user");
		v.setAccountIdType("phone");
		v.setAttributeValue(value);
		v.setAttributeValueAlias(alias);
		v.setCreateTime(new Date());
		return v;
	}

	@Test
	public void tagDictionaryFallsBackToGlobalValues() {
		// The global tenant holds values 1 and 2; t2 holds only value 1, with its own alias.
		dictionary.batchSaveBizAttributeValueMeta(Arrays.asList(dictionaryValue("global", "1", "男"),
				dictionaryValue("global", "2", "女"), dictionaryValue("t2", "1", "男性")));

		BizAttributeValueMeta t2 = dictionaryValue("t2", null, null);
		t2.setCreateTime(null);
		// getExistValue returns only t2's own values, {1}, without the global value 2.
		assertEquals(new HashSet<String>(Arrays.asList("1")), dictionary.getExistValue(t2));
		List<BizAttributeValueMeta> own = dictionary.queryListbyBizAttrValOrGload(t2);
		assertEquals(1, own.size());
		assertEquals("男性", own.get(0).getAttributeValueAlias());

		BizAttributeValueMeta t3 = dictionaryValue("t3", null, null);
		t3.setCreateTime(null);
		// t3 has no values of its own, so the query falls back to both global rows, value 2 (女)
		// second, and sets the condition's tenant to global, as the last assert shows.
		List<BizAttributeValueMeta> global = dictionary.queryListbyBizAttrValOrGload(t3);
		assertEquals(2, global.size());
		assertEquals("女", global.get(1).getAttributeValueAlias());
		assertEquals("global", t3.getTenantId());
	}

	/**
	 * Inserts an indicator of type 1, account id type phone and cube 7 for one tenant.
	 */
	private static void indicator(String code, String name, String tenantId) throws Exception {
		MetaIndicatorRelationship r = new MetaIndicatorRelationship();
		r.setCode(code);
		r.setName(name);
		r.setType("1");
		r.setAccountIdTypeCode("phone");
		r.setCubeId(7);
		r.setTenantId(tenantId);
		indicators.insert(r);
	}

	@Test
	public void indicatorRelationshipsAreFoundByCodeTemplateAndSearch() throws Exception {
		// age_dist exists in t4 and t5, city_dist only in t4, so the lookup of city_dist in t5
		// below finds nothing.
		indicator("age_dist", "年龄分布", "t4");
		indicator("city_dist", "城市分布", "t4");
		indicator("age_dist", "年龄分布", "t5");

		assertEquals("城市分布", indicators.getByCodeAndTenandIdAndAccountIdType("city_dist", "t4", "phone").getName());
		assertNull(indicators.getByCodeAndTenandIdAndAccountIdType("city_dist", "t5", "phone"));

		// A template with only the code set matches across tenants: both age_dist rows come back,
		// t4 before t5.
		MetaIndicatorRelationship template = new MetaIndicatorRelationship();
		template.setCode("age_dist");
		List<MetaIndicatorRelationship> existing = indicators.getExistIndicators(template);
		assertEquals(Arrays.asList("t4", "t5"), Arrays.asList(existing.get(0).getTenantId(), existing.get(1).getTenantId()));

		// The name 分布 matches both t4 rows. With page size 1 the first page holds one row while
		// rowCount reports the total of 2, and that row is city_dist, the later of the two
		// inserts.
		MetaIndicatorRelationshipPage page = new MetaIndicatorRelationshipPage();
		page.setTenantId("t4");
		page.setName("分布");
		page.getPager().setPageSize(1);
		List<MetaIndicatorRelationship> firstPage = indicators.queryWithSearchByList(page);
		assertEquals(2, page.getPager().getRowCount());
		assertEquals(1, firstPage.size());
		assertEquals("city_dist", firstPage.get(0).getCode());
	}
}
