/*
 * Stores the crowd metadata once through CrowdMetadataFixture and then reads it back through the
 * static LogicModelService lookups and the MetadataUiService bean in the fixture's context. Each
 * result is checked against the ids and codes kept in fx. No test here writes metadata, so all of
 * them share the one stored copy in any order. The UI-model test walks nested maps and lists
 * through the unchecked map and list casts. codes() turns entities and maps alike into code lists,
 * so one assertion checks both the members and their order.
 */
package td.enterprise.dmp.meta.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static td.enterprise.dmp.meta.service.CrowdMetadataFixture.ID_TYPE;
import static td.enterprise.dmp.meta.service.CrowdMetadataFixture.PARTITION;
import static td.enterprise.dmp.meta.service.CrowdMetadataFixture.TENANT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * LogicModelService lookups and MetadataUiService.buildUiModel over the stored crowd metadata.
 */
public class CrowdModelTest {

	/**
	 * Set once by storeMetadata and read by every test: the Spring context, objects keyed by code,
	 * attributes keyed by "object.attribute" (for example "user.gender") and the attribute group.
	 */
	private static CrowdMetadataFixture fx;

	/**
	 * Runs once before all tests, because every lookup below needs the metadata already stored.
	 */
	@BeforeClass
	public static void storeMetadata() throws Exception {
		fx = CrowdMetadataFixture.store();
	}

	/**
	 * Keeps input order, so assertions on the result also fix ordering. MetaObject and
	 * MetaAttribute give getCode; anything else is cast to a Map and read at "code". Another type
	 * fails with ClassCastException, and a map without "code" adds null.
	 */
	private static List<String> codes(List<?> items) {
		List<String> codes = new ArrayList<String>();
		for (Object item : items) {
			codes.add(item instanceof MetaObject ? ((MetaObject) item).getCode()
					: item instanceof MetaAttribute ? ((MetaAttribute) item).getCode()
					: (String) ((Map<?, ?>) item).get("code"));
		}
		return codes;
	}

	@Test
	public void findsObjectsAccountAndCollections() throws Exception {
		// The same object code with 4 in place of 2 finds nothing below, so that numeric argument
		// takes part in the match.
		MetaObject visit = LogicModelService.findMetaObject(ID_TYPE, 2, "visit", TENANT);
		assertEquals(fx.objects.get("visit").getId(), visit.getId());
		assertEquals("log_time", visit.getObjectTimeAttributeCode());
		assertNull(LogicModelService.findMetaObject(ID_TYPE, 4, "visit", TENANT));
		MetaObject user = LogicModelService.findMetaAccount(ID_TYPE, TENANT);
		assertEquals("user", user.getCode());
		// The account's only static attribute collection is profile, which is also the object
		// findOffsetMetaObject picks for user.
		assertEquals(Arrays.asList("profile"), codes(LogicModelService.querySACs(user)));
		assertEquals("profile", LogicModelService.findOffsetMetaObject(user).getCode());
		// The three objects come back in the stored order user, profile, visit, which the list
		// comparison requires.
		assertEquals(Arrays.asList("user", "profile", "visit"), codes(LogicModelService.queryMetaObjects(TENANT)));
	}

	@Test
	public void findsAttributesTheirTypesAndGroups() throws Exception {
		MetaObject user = fx.objects.get("user");
		MetaAttribute gender = LogicModelService.findByMetaAttributeCode(user, "gender");
		assertEquals(fx.attributes.get("user.gender").getId(), gender.getId());
		// profile names its offset attribute explicitly, while user falls back to the attribute
		// coded "offset".
		assertEquals(fx.attributes.get("profile.offset").getId(),
				LogicModelService.findOffsetMetaAttribute(fx.objects.get("profile")).getId());
		// no offset attribute code: the attribute "offset"
		assertEquals(fx.attributes.get("user.offset").getId(), LogicModelService.findOffsetMetaAttribute(user).getId());
		// Group members come back as age before city.
		assertEquals(Arrays.asList("age", "city"), codes(LogicModelService.queryMetaAttributesByGroup(fx.group)));
		// Of user's attributes only gender counts as enumerable; its type is a dictionary (1),
		// age's is not (0).
		assertEquals(Arrays.asList("gender"), codes(LogicModelService.queryEnumerableAttributesByMetaObjectId(user)));
		assertEquals(Integer.valueOf(1), LogicModelService.findMetaAttributeType(gender).getIsDictionary());
		assertEquals(Integer.valueOf(0),
				LogicModelService.findMetaAttributeType(fx.attributes.get("user.age")).getIsDictionary());
		// A view type exists only for the dictionary attribute gender ("select"); age gets null.
		assertEquals("select", LogicModelService.getFeatureGenerateType(gender).getType());
		assertNull(LogicModelService.getFeatureGenerateType(fx.attributes.get("user.age")));
	}

	@Test
	public void findsTableAndPartition() throws Exception {
		MetaObject visit = fx.objects.get("visit");
		assertEquals("crowd_behavior", LogicModelService.findTableCode(visit));
		assertEquals(PARTITION, LogicModelService.getPartition(visit));
		// The partition value is kept with its single quotes, so it can go straight into SQL such
		// as "dt='2016-01-01'".
		assertEquals(Collections.singletonMap("dt", "'2016-01-01'"), LogicModelService.buildPartitionMap(visit));
	}

	@Test
	public void findsRelationshipsAndTheirDetails() throws Exception {
		MetaObjectRelationship rel = LogicModelService.findMetaRelationship("user", "visit", TENANT);
		assertEquals("user_visit_rel", rel.getCode());
		assertEquals(fx.objects.get("user").getId(), rel.getSourceObjectId());
		// Looking up by target code alone reaches the same user→visit relationship.
		assertEquals(rel.getId(), LogicModelService.findMetaRelationshipByTargetObjectCode("visit").getId());
		MetaObjectRelationshipDetail detail = LogicModelService.findMetaObjectRelationshipDetail(rel);
		assertEquals(rel.getId(), detail.getRelationshipId());
		// Both sides of user→visit join on device_id.
		assertEquals("device_id", detail.getSourceAttributeCode());
		assertEquals("device_id", detail.getTargetAttributeCode());
		assertEquals("user_profile_rel",
				LogicModelService.findMetaObjectRelationshipDetail("user", "profile", TENANT).getRelationshipCode());
	}

	/**
	 * Unchecked casts that keep the UI-model navigation short; a node of the wrong shape fails
	 * with ClassCastException where it is used.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	@Test
	public void buildsUiModelOfTheTenant() throws Exception {
		Map<String, Object> ui = fx.ctx.getBean(MetadataUiService.class).buildUiModel(TENANT);
		assertEquals("大于等于", map(ui.get("operatorModel")).get("gte"));
		Map<String, Object> crowd = map(ui.get("crowdModel"));
		// Comparing the map's string form checks the key and the nested code/name pair in one
		// assertion.
		assertEquals("{tdid={code=tdid, name=TDID}}", String.valueOf(crowd.get("metaAccountIdTypeMap")));

		Map<String, Object> accounts = map(crowd.get("metaAccountMap"));
		assertEquals(Collections.singleton("user"), accounts.keySet());
		Map<String, Object> user = map(accounts.get("user"));
		assertEquals(1, user.get("objectType"));
		assertEquals("tdid", map(user.get("metaAccountIdType")).get("code"));
		assertEquals(Collections.emptyList(), user.get("metaAccounts"));
		List<Object> relationships = list(user.get("metaObjectRelationships"));
		List<String> relationshipCodes = codes(relationships);
		// Sorted first, so only the set of relationship codes is checked, not their order in the
		// model.
		Collections.sort(relationshipCodes);
		assertEquals(Arrays.asList("user_profile_rel", "user_visit_rel"), relationshipCodes);
		// Each relationship carries a nested detail whose relationshipCode equals its own code.
		for (Object relationship : relationships) {
			assertEquals(map(relationship).get("code"),
					map(map(relationship).get("metaObjectRelationshipDetail")).get("relationshipCode"));
		}
		Map<String, Object> mapping = map(user.get("metaObjectTableRelationship"));
		assertEquals("user_mapping", mapping.get("code"));
		assertEquals(4, list(mapping.get("metaAttributeColumnRelationships")).size());
		assertEquals("crowd_account", map(user.get("phyTable")).get("tableCode"));

		List<Object> sacs = list(user.get("metaSACs"));
		assertEquals(Arrays.asList("profile"), codes(sacs));
		Map<String, Object> profile = map(sacs.get(0));
		// A static collection has no log time and no relationships of its own.
		assertNull(profile.get("logTime"));
		assertEquals(Collections.emptyList(), profile.get("metaObjectRelationships"));
		assertEquals("crowd_collection", map(profile.get("phyTable")).get("tableCode"));
		List<Object> attributes = list(profile.get("metaAttributes"));
		assertEquals(Arrays.asList("device_id", "offset", "city"), codes(attributes));
		// device_id is the target of the account's relationship detail
		assertEquals("{accountId=true, enumerable=false, logTime=false, offsetId=false, type=string}",
				String.valueOf(new TreeMap<String, Object>(map(map(attributes.get(0)).get("metaAttributeType")))));
		// Attribute order is device_id, offset, city; offset carries the offsetId flag and city is
		// enumerable with a "select" view type.
		assertEquals(true, map(map(attributes.get(1)).get("metaAttributeType")).get("offsetId"));
		assertEquals(true, map(map(attributes.get(2)).get("metaAttributeType")).get("enumerable"));
		assertEquals("select", map(map(attributes.get(2)).get("metaAttributeViewType")).get("type"));

		List<Object> behaviors = list(user.get("metaBehaviors"));
		assertEquals(Arrays.asList("visit"), codes(behaviors));
		Map<String, Object> visit = map(behaviors.get(0));
		// The behavior's logTime entry is its log_time attribute, flagged logTime in its type.
		assertEquals("log_time", map(visit.get("logTime")).get("code"));
		assertEquals(true, map(map(visit.get("logTime")).get("metaAttributeType")).get("logTime"));
		assertEquals(Arrays.asList("device_id", "event", "amount", "log_time"), codes(list(visit.get("metaAttributes"))));
		assertEquals(Collections.emptyList(), visit.get("metaBusinessObjects"));
		assertEquals("visit_mapping", map(visit.get("metaObjectTableRelationship")).get("code"));

		Map<String, Object> groups = map(crowd.get("metaAttributeGroupMap"));
		// One group, under the single composite key "tdid,1,base".
		assertEquals(Collections.singleton("tdid,1,base"), groups.keySet());
		List<Object> members = list(map(groups.get("tdid,1,base")).get("metaAttributeGroupRelationships"));
		assertEquals(2, members.size());
		// Each member records the type of object that owns its attribute; city also names its
		// collection, profile.
		assertEquals("age", map(members.get(0)).get("attributeCode"));
		assertEquals("MetaAccount", map(members.get(0)).get("objectType"));
		assertEquals("city", map(members.get(1)).get("attributeCode"));
		assertEquals("MetaStaticAttributeCollection", map(members.get(1)).get("objectType"));
		assertEquals("profile", map(members.get(1)).get("objectCode"));
	}

	/**
	 * Builds for TENANT and "t_other" run at the same time and must each match what they give
	 * alone, so no state from one tenant's build reaches the other.
	 */
	@Test
	public void uiModelsBuiltAtOnceForTwoTenantsStayApart() throws Exception {
		final MetadataUiService service = fx.ctx.getBean(MetadataUiService.class);
		assertEquals(Collections.emptyList(), MetaDbSupport.differencesWhenRunTogether(100,
				() -> service.buildUiModel(TENANT), () -> service.buildUiModel("t_other")));
	}
}
