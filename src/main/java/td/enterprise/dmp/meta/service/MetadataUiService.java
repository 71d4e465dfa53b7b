/*
 * Builds, for one tenant, the nested map model that a crowd-selection UI reads, using metadata
 * rows fetched through the injected per-table services. buildUiModel first calls initData, which
 * loads every table for the tenant into instance maps and lists keyed mostly by id + "_c_" + code.
 * The private build methods then walk those shared collections and join rows by matching such
 * composite keys. Objects of type 1 become top-level account entries, each carrying the type 4 and
 * type 2 objects that share its accountIdTypeCode, and type 2 entries list the type 3 objects that
 * point at them. Attribute groups are built separately, and the operator model is read as JSON
 * from configuration; since every build method reads state left by initData, that call must come
 * first.
 */
package td.enterprise.dmp.meta.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.common.meta.MetadataConstants;
import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeColumnRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeType;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeViewType;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.service.logic.MetaAccountIdTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeColumnRelationshipService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeGroupRelationshipService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeGroupService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeViewTypeService;
import td.enterprise.dmp.meta.service.logic.MetaObjectRelationshipDetailService;
import td.enterprise.dmp.meta.service.logic.MetaObjectRelationshipService;
import td.enterprise.dmp.meta.service.logic.MetaObjectService;
import td.enterprise.dmp.meta.service.logic.MetaObjectTableRelationshipService;

/**
 * Registered as a Spring bean under this name; with the default singleton scope, one instance and
 * therefore one set of the fields below serves all callers.
 */
@Service(value = "metadataUiService")
public class MetadataUiService {

	private static final Logger logger = LoggerFactory.getLogger(MetadataUiService.class);

	@Autowired
	private MetaObjectService metaObjectService;

	@Autowired
	private MetaAccountIdTypeService metaAccountIdTypeService;

	@Autowired
	private MetaAttributeService metaAttributeService;

	@Autowired
	private MetaAttributeTypeService metaAttributeTypeService;

	@Autowired
	private MetaAttributeViewTypeService metaAttributeViewTypeService;

	@Autowired
	private MetaObjectRelationshipService metaObjectRelationshipService;

	@Autowired
	private MetaObjectRelationshipDetailService metaObjectRelationshipDetailService;

	@Autowired
	private MetaObjectTableRelationshipService metaObjectTableRelationshipService;

	@Autowired
	private MetaAttributeColumnRelationshipService metaAttributeColumnRelationshipService;

	@Autowired
	private MetaAttributeGroupService metaAttributeGroupService;

	@Autowired
	private MetaAttributeGroupRelationshipService metaAttributeGroupRelationshipService;

	/**
	 * Static handle to the Configuration singleton, read on each buildUiModel call for the
	 * operator model JSON.
	 */
	private static Configuration conf = Configuration.getInstance();


	public static final String CONNECT_SIGN = "_c_"; //组合KEY通用连接标志

	/**
	 * 创建用户圈选模型
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public synchronized Map<String, Object> buildUiModel(String tenantId) throws Exception {
		// initData replaces every shared collection with this tenant's rows, and the three
		// builders below read only those collections, so calling them before it would see null
		// maps or another tenant's data.
		logger.debug("创建 UI Model");
		initData(tenantId);

		Map<String, Object> metaCrowdModel = new HashMap<String, Object>();

		// The crowd model has three sections: account id types keyed by code, account objects
		// keyed by object code, and attribute groups keyed by the comma-joined triple built in
		// buildMetaAttributeGroupMap.
		metaCrowdModel.put(MetadataConstants.MetaUiConstants.META_ACCOUNT_ID_TYPE_MAP, buildMetaAccountIdType(tenantId));
		metaCrowdModel.put(MetadataConstants.MetaUiConstants.META_ACCOUNT_MAP, buildMetaAccountMap(tenantId));
		metaCrowdModel.put(MetadataConstants.MetaUiConstants.META_ATTRIBUTE_GROUP_MAP, buildMetaAttributeGroupMap());

		Map<String, Object> uiModel = new HashMap<String, Object>();

		uiModel.put(MetadataConstants.MetaUiConstants.CROWD_MODEL, metaCrowdModel);

		// The operator model is stored as a JSON string under this configuration key and parsed
		// into a Map, so it does not depend on the tenant and sits beside the crowd model rather
		// than inside it.
		String operater = conf.getConfig("dmp.metadata.model.crowd.operator.model");
		uiModel.put(MetadataConstants.MetaUiConstants.OPERATOR_MODEL, JsonUtils.jsonToObject(operater,Map.class));

		return uiModel;
	}

	/**
	 * These fields hold per-call state. initData rebuilds them from the tenant's rows, and every
	 * build method reads them, so initData must run before any build method. buildUiModel is
	 * synchronized, so one call at a time uses them.
	 */
	Map<String, MetaAccountIdType> metaAccountIdTypeMap = null; //key: code
	Map<String, MetaObject> metaObjectMap = null; //key: metaObjectId + "_c_" + metaObjectCode
	Map<String, MetaAttribute> metaAttributeMap = null; //key: attributeId + "_c_" + attributeCode
	Map<String, MetaAttributeType> metaAttributeTypeMap = null; //key: attributeId + "_c_" + attributeCode
	Map<String, MetaAttributeViewType> metaAttributeViewTypeMap = null; //key: attributeId + "_c_" + attributeCode
	Map<String,MetaObjectRelationship> metaObjectRelationshipForDetialMap=null; //key: relationshipId + "_c_" + relationshipCode
	/**
	 * Replaced by a new map in initData before any read; entries are keyed by the source and
	 * target object codes of the detail's relationship, which is how buildMetaAttributeType looks
	 * them up.
	 */
	Map<String,MetaObjectRelationshipDetail> metaObjectRelationshipDetailMap = new HashMap<String,MetaObjectRelationshipDetail>(); //key: sourceObjectCode + "_c_" + targetObjectCode
	/**
	 * Replaced wholesale by the query result in initData and scanned linearly by
	 * buildMetaObjectRelationships to attach a detail to each relationship.
	 */
	List<MetaObjectRelationshipDetail> metaObjectRelationshipDetails = new ArrayList<MetaObjectRelationshipDetail>(); 
	Map<String, MetaObjectTableRelationship> metaObjectTableRelationshipForColumnMap=null; //key: tableRelationshipId + "_c_" + tableRelationshipCode
	/**
	 * Replaced by the query result in initData and filtered per table relationship in
	 * buildMetaAttributeColumnRelationships.
	 */
	List<MetaAttributeColumnRelationship> metaAttributeColumnRelationships = new ArrayList<MetaAttributeColumnRelationship>(); 

	Map<String, MetaAttributeGroup> metaAttributeGroupMap = null; //key: groupId + "_c_" + groupCode
	/**
	 * Replaced by the query result in initData and filtered per group in
	 * buildMetaAttributeGroupRelationships.
	 */
	List<MetaAttributeGroupRelationship> metaAttributeGroupRelationships = new ArrayList<MetaAttributeGroupRelationship>(); 

	private void initData(String tenantId) {
		// Fresh maps on each call discard rows from the previous tenant; if a query returns two
		// rows with the same composite key, the later one overwrites the earlier.
		metaAccountIdTypeMap =  new HashMap<String, MetaAccountIdType>();
		metaObjectMap = new HashMap<String, MetaObject>();
		// A LinkedHashMap keeps attributes in query order, which is the order buildMetaAttributes
		// emits them; the other maps are HashMaps, so lists built by iterating them have no
		// defined order.
		metaAttributeMap = new LinkedHashMap<String, MetaAttribute>();
		metaAttributeTypeMap = new HashMap<String, MetaAttributeType>();
		metaAttributeViewTypeMap = new HashMap<String, MetaAttributeViewType>();
		metaAttributeGroupMap = new HashMap<String, MetaAttributeGroup>();
		metaObjectRelationshipForDetialMap = new HashMap<String,MetaObjectRelationship>();
		metaObjectTableRelationshipForColumnMap = new HashMap<String,MetaObjectTableRelationship>();
		metaObjectRelationshipDetailMap = new HashMap<String,MetaObjectRelationshipDetail>();
		List<MetaAccountIdType> metaAccountIdTypes = metaAccountIdTypeService.queryByTenantId(tenantId);
		for (MetaAccountIdType metaAccountIdType : metaAccountIdTypes) {
			metaAccountIdTypeMap.put(metaAccountIdType.getCode(), metaAccountIdType);
		}
		List<MetaObject> metaObjects = metaObjectService.queryByTenantId(tenantId);
		for (MetaObject metaObject : metaObjects) {
			metaObjectMap.put(metaObject.getId() + CONNECT_SIGN + metaObject.getCode(), metaObject);
		}
		List<MetaAttribute> metaAttributes = metaAttributeService.queryByTenantId(tenantId);
		for (MetaAttribute metaAttribute : metaAttributes) {
			metaAttributeMap.put(metaAttribute.getId() + CONNECT_SIGN + metaAttribute.getCode(), metaAttribute);
		}
		List<MetaAttributeType> metaAttributeTypes = metaAttributeTypeService.queryByTenantId(tenantId);
		for (MetaAttributeType metaAttributeType : metaAttributeTypes) {
			metaAttributeTypeMap.put(metaAttributeType.getAttributeId() + CONNECT_SIGN + metaAttributeType.getAttributeCode(), metaAttributeType);
		}
		List<MetaAttributeViewType> metaAttributeViewTypes = metaAttributeViewTypeService.queryByTenantId(tenantId);
		for (MetaAttributeViewType metaAttributeViewType : metaAttributeViewTypes) {
			metaAttributeViewTypeMap.put(metaAttributeViewType.getAttributeId() + CONNECT_SIGN + metaAttributeViewType.getAttributeCode(), metaAttributeViewType);
		}
		List<MetaAttributeGroup> metaAttributeGroups = metaAttributeGroupService.queryByTenantId(tenantId);
		for (MetaAttributeGroup metaAttributeGroup : metaAttributeGroups) {
			metaAttributeGroupMap.put(metaAttributeGroup.getId() + CONNECT_SIGN + metaAttributeGroup.getCode(), metaAttributeGroup);
		}
		metaAttributeGroupRelationships = metaAttributeGroupRelationshipService.queryByTenantId(tenantId);

		//MetaObjectRelationship
		List<MetaObjectRelationship> metaObjectRelationships = metaObjectRelationshipService.queryByTenantId(tenantId);
		for(MetaObjectRelationship metaObjectRelationship:metaObjectRelationships){
			metaObjectRelationshipForDetialMap.put(metaObjectRelationship.getId()+CONNECT_SIGN+metaObjectRelationship.getCode(),metaObjectRelationship);
		}

		// Each detail must reference a relationship loaded above, since a miss returns null and
		// the next line dereferences it. The detail is re-keyed by its relationship's source and
		// target object codes, e.g. a relationship from object code user to click stores its
		// detail under user_c_click, and a second detail for the same pair replaces the first.
		metaObjectRelationshipDetails = metaObjectRelationshipDetailService.queryByTenantId(tenantId);
		for (MetaObjectRelationshipDetail metaObjectRelationshipDetail : metaObjectRelationshipDetails) {
			MetaObjectRelationship metaObjectRelationship =  metaObjectRelationshipForDetialMap.get(metaObjectRelationshipDetail.getRelationshipId()+CONNECT_SIGN+metaObjectRelationshipDetail.getRelationshipCode());
			metaObjectRelationshipDetailMap.put(metaObjectRelationship.getSourceObjectCode()+CONNECT_SIGN+metaObjectRelationship.getTargetObjectCode(),  metaObjectRelationshipDetail);
		}

		//MetaObjectTableRelationship
		List<MetaObjectTableRelationship> metaObjectTableRelationships = metaObjectTableRelationshipService.queryByTenantId(tenantId);
		for (MetaObjectTableRelationship metaObjectTableRelationship : metaObjectTableRelationships) {
			metaObjectTableRelationshipForColumnMap.put(metaObjectTableRelationship.getId()+CONNECT_SIGN+metaObjectTableRelationship.getCode(),  metaObjectTableRelationship);
		}

		//MetaAttributeColumnRelationship
		this.metaAttributeColumnRelationships = metaAttributeColumnRelationshipService.queryByTenantId(tenantId);

	}

	/**
	 * build MetaCrowdModel AccountIdType
	 * @param tenantId
	 * @return
	 */
	private Map<String, Map<String, Object>> buildMetaAccountIdType(String tenantId) {
		// Each loaded account id type becomes its UI map under the same code key used in
		// metaAccountIdTypeMap.
		Map<String, Map<String, Object>> metaAccountIdTypeElementMap = new HashMap<String, Map<String, Object>>();

		for (MetaAccountIdType metaAccountIdType : metaAccountIdTypeMap.values()) {
			metaAccountIdTypeElementMap.put(metaAccountIdType.getCode(), metaAccountIdType.toMapForMetaCrowdModel()); 
		}

		return metaAccountIdTypeElementMap;
	}

	/**
	 * build MetaCrowdModel AccountMap
	 * @param tenantId
	 * @return
	 */
	private Map<String, Object> buildMetaAccountMap(String tenantId) {
		// Only objects of type 1 become entries here, keyed by their code, so two such objects
		// with the same code leave only the last one visited. Each entry is built with the object
		// as its own account context and then given its SACs and behaviors.
		Map<String, Object> metaAccountMap = new HashMap<String, Object>();
		Map<String, Object> metaCrowdModelMetaObject = new HashMap<String, Object>();
		for (MetaObject metaObject : metaObjectMap.values()) {
			if (metaObject.getObjectType().intValue() == 1) {
				// The element key metaObject sends buildMetaCrowdModelMetaObject down its account
				// branch, which adds the account id type and an empty metaAccounts list instead of
				// attributes.
				metaCrowdModelMetaObject = buildMetaCrowdModelMetaObject(metaObject, "metaObject", metaObject.getObjectType(), metaObject);

				metaCrowdModelMetaObject.put("metaSACs", buildMetaSACs(metaObject));
				metaCrowdModelMetaObject.put("metaBehaviors", buildMetaBehaviors(metaObject));

				metaAccountMap.put(metaObject.getCode(), metaCrowdModelMetaObject); 
			}
		}

		return metaAccountMap;
	}

	/**
	 * build MetaCrowdModel metaObject
	 * @param metaObject
	 * @param elementKey
	 * @param objectType
	 * @return
	 */
	private Map<String, Object> buildMetaCrowdModelMetaObject(MetaObject metaObject, String elementKey, int objectType, MetaObject accountMetaObject) {
		// The element key selects the shape: metaSACs and metaBehaviors get log time and
		// attributes evaluated against the account object, behaviors also get business objects,
		// and any other key gets the account fields. Both shapes then gain relationships and the
		// table mapping.
		Map<String, Object> metaCrowdModelMetaObject =  metaObject.toMapForMetaCrowdModel();

		if (elementKey.equals("metaSACs") || elementKey.equals("metaBehaviors")) {
			// Nested elements carry an explicit null account id type; they were matched to the
			// enclosing account entry by accountIdTypeCode.
			metaCrowdModelMetaObject.put("metaAccountIdType", null);
			metaCrowdModelMetaObject.put("logTime", buildLogTime(metaObject));

			metaCrowdModelMetaObject.put("metaAttributes", buildMetaAttributes(metaObject, accountMetaObject));

			if (elementKey.equals("metaBehaviors")) {
				metaCrowdModelMetaObject.put("metaBusinessObjects", buildMetaBusinessObjects(metaObject));
			}
		} else {
			//AccountIdType
			MetaAccountIdType metaAccountIdType = metaAccountIdTypeMap.get(metaObject.getAccountIdTypeCode());
			if (metaAccountIdType != null) {
				metaCrowdModelMetaObject.put("metaAccountIdType", metaAccountIdType.toMapForMetaCrowdModel());
			} else {
				metaCrowdModelMetaObject.put("metaAccountIdType", null);
			}
			metaCrowdModelMetaObject.put("metaAccounts", buildMetaAccounts());
		}

		metaCrowdModelMetaObject.put("metaObjectRelationships", buildMetaObjectRelationships(metaObject));
		// putAll merges two keys, metaObjectTableRelationship and phyTable, directly into this
		// element rather than nesting them.
		metaCrowdModelMetaObject.putAll(buildMetaObjectTableRelationshipAndPhyTable(metaObject, objectType));
		return metaCrowdModelMetaObject;
	}

	/**
	 * build MetaCrowdModel metaAttributes
	 * @param metaObject
	 * @return
	 */
	private List<Map<String,Object>> buildMetaAttributes(MetaObject metaObject, MetaObject accountMetaObject) {
		// Scans every loaded attribute and keeps those whose objectId and objectCode match this
		// object's id and code; an object with no attributes yields an empty list, not null.
		List<Map<String,Object>> valueAttributes = new ArrayList<Map<String,Object>>();	

		Map<String, Object> metaCrowdModelMetaAttribute = new HashMap<String, Object>();

		String key = metaObject.getId() + CONNECT_SIGN + metaObject.getCode();
		String tempKey = "";
		for (MetaAttribute metaAttribute : metaAttributeMap.values()) {
			//metaAttributes
			tempKey = metaAttribute.getObjectId() + CONNECT_SIGN + metaAttribute.getObjectCode();
			if (key.equals(tempKey)) {
				metaCrowdModelMetaAttribute = metaAttribute.toMapForMetaCrowdModel();
				// The account object is passed through so the accountId flag can be decided from
				// the account-to-object relationship detail.
				metaCrowdModelMetaAttribute.put("metaAttributeType",  buildMetaAttributeType(metaObject, metaAttribute, accountMetaObject));
				metaCrowdModelMetaAttribute.put("metaAttributeViewType",  buildMetaAttributeViewType(metaAttribute));

				valueAttributes.add(metaCrowdModelMetaAttribute);
			}
		}

		return valueAttributes;
	}

	/**
	 * build MetaCrowdModel metaAttributes
	 * @param metaObject
	 * @return
	 */
	private Map<String,Object> buildMetaAttributes(MetaObject metaObject, MetaAttribute metaAttribute) {
		// Single-attribute variant used by attribute groups; it passes no account context, so the
		// accountId flag comes from metaObject's own accountIdAttributeCode. metaObject must be
		// non-null whenever the attribute has a type row, because buildMetaAttributeType reads it
		// then.
		Map<String, Object> metaCrowdModelMetaAttribute = new HashMap<String, Object>();

		metaCrowdModelMetaAttribute = metaAttribute.toMapForMetaCrowdModel();
		metaCrowdModelMetaAttribute.put("metaAttributeType",  buildMetaAttributeType(metaObject, metaAttribute, null));
		metaCrowdModelMetaAttribute.put("metaAttributeViewType",  buildMetaAttributeViewType(metaAttribute));

		return metaCrowdModelMetaAttribute;
	}

	/**
	 * build MetaCrowdModel metaAttributeType
	 * @param metaObject
	 * @return
	 */
	private Map<String,Object> buildMetaAttributeType(MetaObject metaObject, MetaAttribute metaAttribute, MetaObject accountMetaObject) {
		// Returns an empty map when the attribute has no type row, so callers testing for flags
		// find none. The type value comes from the attribute; the type row supplies only the
		// dictionary flag.
		String key = metaAttribute.getId() + CONNECT_SIGN + metaAttribute.getCode();		
		MetaAttributeType metaAttributeType =  metaAttributeTypeMap.get(key);

		Map<String, Object> metaCrowdModelMap =  new HashMap<String, Object>();

		if (metaAttributeType != null) {
			metaCrowdModelMap.put("type", metaAttribute.getType());
			metaCrowdModelMap.put("accountId", false);
			// With an account context, a relationship detail from the account to this object
			// decides accountId: e.g. account user and behavior click look up user_c_click, and an
			// attribute whose code equals that detail's target attribute code is flagged. Without
			// such a detail it falls back to the account's own accountIdAttributeCode.
			if (accountMetaObject != null) {
				MetaObjectRelationshipDetail  metaObjectRelationshipDetail = metaObjectRelationshipDetailMap.get(accountMetaObject.getCode()+CONNECT_SIGN+metaObject.getCode());
				if (metaObjectRelationshipDetail != null) {
					if (metaAttribute.getCode().equals(metaObjectRelationshipDetail.getTargetAttributeCode())) {
						metaCrowdModelMap.put("accountId", true);
					}
				} else if (accountMetaObject.getAccountIdAttributeCode() != null &&
						accountMetaObject.getAccountIdAttributeCode().equals(metaAttribute.getCode())) {
					metaCrowdModelMap.put("accountId", true);
				}
			} else {
				// Without an account context, the object's own accountIdAttributeCode names the
				// account id attribute.
				if (metaObject.getAccountIdAttributeCode() != null &&
						metaObject.getAccountIdAttributeCode().equals(metaAttribute.getCode())) {
					metaCrowdModelMap.put("accountId", true);
				}
			}
			metaCrowdModelMap.put("offsetId", false);
			// offsetId and logTime are judged against metaObject itself, never against the account
			// context.
			if (metaObject.getOffsetAttributeCode() != null &&
					metaObject.getOffsetAttributeCode().equals(metaAttribute.getCode())) {
				metaCrowdModelMap.put("offsetId", true);
			}
			// An isDictionary of 0 means not enumerable and any other value means enumerable; the
			// value must be non-null because intValue is called on it.
			metaCrowdModelMap.put("enumerable", metaAttributeType.getIsDictionary().intValue() == 0 ? false : true);
			metaCrowdModelMap.put("logTime", false);
			if (metaObject.getObjectTimeAttributeCode() != null &&
					metaObject.getObjectTimeAttributeCode().equals(metaAttribute.getCode())) {
				metaCrowdModelMap.put("logTime", true);
			}	
		}

		return metaCrowdModelMap;
	}

	/**
	 * build MetaCrowdModel metaAttributeViewType
	 * @param metaAttribute
	 * @return
	 */
	private Map<String,Object> buildMetaAttributeViewType(MetaAttribute metaAttribute) {
		String key = metaAttribute.getId() + CONNECT_SIGN + metaAttribute.getCode();		
		MetaAttributeViewType metaAttributeViewType =  metaAttributeViewTypeMap.get(key);
		// Returns null rather than an empty map when there is no view type row, so the UI sees a
		// null metaAttributeViewType.
		if (metaAttributeViewType != null) {
			return metaAttributeViewType.toMapForMetaCrowdModel();
		}

		return null;
	}

	/**
	 * build MetaCrowdModel ObjectRelationships
	 * @param metaObject
	 * @return
	 */
	private List<Map<String,Object>> buildMetaObjectRelationships(MetaObject metaObject) {
		// The result stays null only when no relationships are loaded at all, because the list is
		// created on the first loop pass before any key test; if relationships exist but none
		// start at this object, an empty list comes back.
		List<Map<String,Object>> metaObjectRelationships = null;

		String key = metaObject.getId() + CONNECT_SIGN + metaObject.getCode();	
		String tempKey = "";
		Map<String,Object> metaCrowdModel = new HashMap<String,Object>();
		for(MetaObjectRelationship metaObjectRelationship:metaObjectRelationshipForDetialMap.values()){
			if (metaObjectRelationships == null) {
				metaObjectRelationships = new ArrayList<Map<String,Object>>();
			}
			tempKey = metaObjectRelationship.getSourceObjectId() + CONNECT_SIGN + metaObjectRelationship.getSourceObjectCode();
			if(key.equals(tempKey)){
				metaCrowdModel = metaObjectRelationship.toMapForMetaCrowdModel();

				// Only the first detail whose relationship id and code match is attached; the
				// break skips any later match.
				for (MetaObjectRelationshipDetail metaObjectRelationshipDetail : metaObjectRelationshipDetails) {
					if (metaObjectRelationship.getId().equals(metaObjectRelationshipDetail.getRelationshipId()) && metaObjectRelationship.getCode().equals(metaObjectRelationshipDetail.getRelationshipCode())) {
						metaCrowdModel.put("metaObjectRelationshipDetail", metaObjectRelationshipDetail.toMapForMetaCrowdModel());
						break;
					}
				}

				metaObjectRelationships.add(metaCrowdModel);
			}
		}

		return metaObjectRelationships;
	}

	/**
	 * build MetaCrowdModel MetaObjectTableRelationship
	 * @param metaObject
	 * @return
	 */
	private Map<String,Object> buildMetaObjectTableRelationshipAndPhyTable(MetaObject metaObject, int objectType) {
		// Uses the first table relationship whose object id and code match, so with several
		// matches the one chosen depends on HashMap order. With none, both returned values are
		// empty maps, not null.
		String key = metaObject.getId() + CONNECT_SIGN + metaObject.getCode();	
		String tempKey = "";
		Map<String,Object> metaCrowdModel = new HashMap<String,Object>();
		Map<String,Object> phyTables =  new HashMap<String,Object>();
		Map<String,Object> phyTable =  new HashMap<String,Object>();
		Map<String,Object> metaCrowdModelTmp =  new HashMap<String,Object>();
		for(MetaObjectTableRelationship metaObjectTableRelationship:metaObjectTableRelationshipForColumnMap.values()){
			tempKey = metaObjectTableRelationship.getObjectId() + CONNECT_SIGN + metaObjectTableRelationship.getObjectCode();
			if(key.equals(tempKey)){
				metaCrowdModelTmp = metaObjectTableRelationship.toMapForMetaCrowdModel();
				metaCrowdModelTmp.put("metaAttributeColumnRelationships", buildMetaAttributeColumnRelationships(metaObjectTableRelationship));

				// phyTable carries only the table code, taken from the same relationship that was
				// matched.
				phyTable.put("tableCode", metaObjectTableRelationship.getTableCode());

				break;
			}
		}

		metaCrowdModel.put("metaObjectTableRelationship", metaCrowdModelTmp);

		metaCrowdModel.put("phyTable", phyTable);
		return metaCrowdModel;
	}

	/**
	 * build metaAttributeColumnRelationships for metaObjectTableRelationship
	 * @param metaObjectTableRelationship
	 * @return
	 */
	private List<Map<String,Object>> buildMetaAttributeColumnRelationships(MetaObjectTableRelationship metaObjectTableRelationship) {
		// Keeps every column mapping whose relationship id and code match this table relationship,
		// in query order; none matching gives an empty list.
		List<Map<String,Object>> columns = new ArrayList<Map<String,Object>>();

		String key = metaObjectTableRelationship.getId() + CONNECT_SIGN + metaObjectTableRelationship.getCode();	
		String tempKey = "";
		for (MetaAttributeColumnRelationship metaAttributeColumnRelationship : metaAttributeColumnRelationships) {
			tempKey = metaAttributeColumnRelationship.getRelationshipId() + CONNECT_SIGN + metaAttributeColumnRelationship.getRelationshipCode();
			if (key.equals(tempKey)) {
				columns.add(metaAttributeColumnRelationship.toMapForMetaCrowdModel());
			}
		}

		return columns;
	}

	/**
	 * Returns a new empty list on every call, so account entries carry an empty metaAccounts
	 * value.
	 */
	private List<Map<String,Object>> buildMetaAccounts() {
		List<Map<String,Object>>  metaAccounts = new ArrayList<Map<String,Object>>();

		return metaAccounts;
	}

	/**
	 * Collects objects of type 4 whose accountIdTypeCode equals the account's; the account's
	 * accountIdTypeCode must be non-null because equals is called on it. The account is passed on
	 * as the context for their accountId flags.
	 */
	private List<Map<String,Object>> buildMetaSACs(MetaObject metaObject) {
		List<Map<String,Object>>  metaCrowdModelMetaObject = new ArrayList<Map<String,Object>>();

		for (MetaObject metaObjectSac : metaObjectMap.values()) {
			if (metaObjectSac.getObjectType().intValue() == 4 &&
					metaObject.getAccountIdTypeCode().equals(metaObjectSac.getAccountIdTypeCode())) {
				metaCrowdModelMetaObject.add(buildMetaCrowdModelMetaObject(metaObjectSac, "metaSACs", metaObjectSac.getObjectType().intValue(), metaObject));
			}
		}

		return metaCrowdModelMetaObject;
	}

	/**
	 * Same matching as buildMetaSACs but for type 2 objects, built with the metaBehaviors element
	 * key so they also get business objects.
	 */
	private List<Map<String,Object>> buildMetaBehaviors(MetaObject metaObject) {
		List<Map<String,Object>>  metaCrowdModelMetaObject = new ArrayList<Map<String,Object>>();

		for (MetaObject metaObjectBehavior : metaObjectMap.values()) {
			if (metaObjectBehavior.getObjectType().intValue() == 2 &&
					metaObject.getAccountIdTypeCode().equals(metaObjectBehavior.getAccountIdTypeCode())) {
				metaCrowdModelMetaObject.add(buildMetaCrowdModelMetaObject(metaObjectBehavior, "metaBehaviors", metaObjectBehavior.getObjectType().intValue(), metaObject));
			}
		}

		return metaCrowdModelMetaObject;
	}

	/**
	 * Returns the first attribute of this object whose code equals the object's
	 * objectTimeAttributeCode, built like any attribute but without account context; null when
	 * that code is null or matches nothing.
	 */
	private Map<String,Object> buildLogTime(MetaObject metaObject) {
		String key = metaObject.getId() + CONNECT_SIGN + metaObject.getCode();
		String tempKey = "";

		for (MetaAttribute metaAttribute : metaAttributeMap.values()) {
			tempKey = metaAttribute.getObjectId() + CONNECT_SIGN + metaAttribute.getObjectCode();
			if (key.equals(tempKey) &&
					metaObject.getObjectTimeAttributeCode() != null &&
					metaObject.getObjectTimeAttributeCode().equals(metaAttribute.getCode())) {
				Map<String, Object> metaCrowdModelMetaAttribute = metaAttribute.toMapForMetaCrowdModel();
				metaCrowdModelMetaAttribute.put("metaAttributeType",  buildMetaAttributeType(metaObject, metaAttribute, null));
				metaCrowdModelMetaAttribute.put("metaAttributeViewType",  buildMetaAttributeViewType(metaAttribute));

				return metaCrowdModelMetaAttribute;
			}
		}
		return null;
	}

	/**
	 * Keys each group by accountIdTypeCode, type and code joined with commas, e.g. A, 1 and g give
	 * A,1,g; groups sharing that triple overwrite each other, and the last one visited wins.
	 */
	private Map<String,Object> buildMetaAttributeGroupMap() {
		Map<String,Object> metaCrowdModelAttrGroupMap = new HashMap<String,Object>();
		Map<String,Object> metaCrowdModelMap = new HashMap<String,Object>();
		String groupKey = "";
		for(MetaAttributeGroup metaAttributeGroup:metaAttributeGroupMap.values()){
			groupKey = metaAttributeGroup.getAccountIdTypeCode()+","+metaAttributeGroup.getType()+","+metaAttributeGroup.getCode();
			metaCrowdModelMap = metaAttributeGroup.toMapForMetaCrowdModel();
			metaCrowdModelMap.put("metaAttributeGroupRelationships",buildMetaAttributeGroupRelationships(metaAttributeGroup));
			metaCrowdModelAttrGroupMap.put(groupKey,metaCrowdModelMap);
		}
		return metaCrowdModelAttrGroupMap;
	}

	/**
	 * Business objects are type 3 objects whose objectIdAttributeCode equals this object's code;
	 * they are added as their plain UI maps without attributes or relationships.
	 */
	private List<Map<String, Object>> buildMetaBusinessObjects(MetaObject metaObject) {
		List<Map<String,Object>> bizList = new ArrayList<Map<String,Object>>();

		for (MetaObject metaObjectBiz : metaObjectMap.values()) {
			if (metaObjectBiz.getObjectType().intValue() == 3 &&
					metaObject.getCode().equals(metaObjectBiz.getObjectIdAttributeCode())) {
				bizList.add(metaObjectBiz.toMapForMetaCrowdModel());
			}
		}

		return bizList;
	}

	/**
	 * Joins each relationship row to this group by relationshipId and relationshipCode. Every
	 * match yields an entry with objectType MetaAccount; when the referenced attribute is loaded,
	 * the entry also gets that attribute's UI map, and an enumerable attribute switches objectType
	 * to MetaStaticAttributeCollection.
	 */
	private List<Map<String,Object>> buildMetaAttributeGroupRelationships(MetaAttributeGroup metaAttributeGroup) {
		List<Map<String,Object>> metaCrowdModelMetaAttrGrs = new ArrayList<Map<String,Object>>();
		String key = metaAttributeGroup.getId() + CONNECT_SIGN + metaAttributeGroup.getCode();
		String tempKey = "";
		MetaAttribute metaAttribute = null;
		for(MetaAttributeGroupRelationship metaAttributeGroupRelationship:metaAttributeGroupRelationships){
			tempKey = metaAttributeGroupRelationship.getRelationshipId() + CONNECT_SIGN + metaAttributeGroupRelationship.getRelationshipCode();
			if(key.equals(tempKey)){
				Map<String,Object> metaCrowdModelMap = new HashMap<String,Object>();
				metaCrowdModelMap.put("objectType", "MetaAccount");
				metaCrowdModelMap.put("objectCode", metaAttributeGroupRelationship.getObjectCode());
				metaCrowdModelMap.put("attributeCode", metaAttributeGroupRelationship.getAttributeCode());

				metaAttribute = metaAttributeMap.get(metaAttributeGroupRelationship.getAttributeId() + CONNECT_SIGN + metaAttributeGroupRelationship.getAttributeCode());
				if(metaAttribute != null){
					//ObjectCode	AttributeCode	metaAttribute
					MetaObject  metaObject = metaObjectMap.get(metaAttributeGroupRelationship.getObjectId() + CONNECT_SIGN + metaAttributeGroupRelationship.getObjectCode());
					Map<String,Object> metaCrowdModelMetaAttribute = buildMetaAttributes(metaObject,metaAttribute);
					metaCrowdModelMap.put("metaAttribute", metaCrowdModelMetaAttribute);
					if (metaAttributeTypeEnumerable(metaCrowdModelMetaAttribute)) {
						metaCrowdModelMap.put("objectType", "MetaStaticAttributeCollection");	
					}
				}
				metaCrowdModelMetaAttrGrs.add(metaCrowdModelMap);
			}
		}

		return metaCrowdModelMetaAttrGrs;
	}

	/**
	 * Reads the enumerable flag set by buildMetaAttributeType. An attribute without a type row has
	 * an empty type map, so the flag is absent and the result is false.
	 */
	private boolean metaAttributeTypeEnumerable(Map<String, Object> metaCrowdModelMetaAttribute) {
		if (metaCrowdModelMetaAttribute.get("metaAttributeType") != null) {
			Map<String, Object> metaAttributeTypeMap = (Map<String, Object>)metaCrowdModelMetaAttribute.get("metaAttributeType");
			if (metaAttributeTypeMap.get("enumerable") != null) {
				return (Boolean)metaAttributeTypeMap.get("enumerable");
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

}
