/*
 * Serves as a static facade over the logical metadata model: logical objects, their attributes,
 * attribute types and view types, object-to-table mappings, and relationships between objects.
 * Each method fills a fresh page or entity query object with codes, ids and tenant, then asks one
 * service bean for a single match or a list. Several lookups chain: findOffsetMetaObject goes
 * through querySACs, findOffsetMetaAttribute through findByMetaAttributeCode, buildPartitionMap
 * through getPartition, and the three-argument detail lookup through findMetaRelationship. The
 * only shared state is the static service references, resolved once when the class is initialized;
 * the class itself keeps no query results.
 */
package td.enterprise.dmp.meta.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeType;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeViewType;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.page.logic.MetaAttributePage;
import td.enterprise.dmp.meta.page.logic.MetaAttributeTypePage;
import td.enterprise.dmp.meta.page.logic.MetaAttributeViewTypePage;
import td.enterprise.dmp.meta.page.logic.MetaObjectPage;
import td.enterprise.dmp.meta.page.logic.MetaObjectRelationshipDetailPage;
import td.enterprise.dmp.meta.page.logic.MetaObjectRelationshipPage;
import td.enterprise.dmp.meta.page.logic.MetaObjectTableRelationshipPage;
import td.enterprise.dmp.meta.service.logic.MetaAttributeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeViewTypeService;
import td.enterprise.dmp.meta.service.logic.MetaObjectRelationshipDetailService;
import td.enterprise.dmp.meta.service.logic.MetaObjectRelationshipService;
import td.enterprise.dmp.meta.service.logic.MetaObjectService;
import td.enterprise.dmp.meta.service.logic.MetaObjectTableRelationshipService;

/**
 * All members are static, so callers use the class directly; the first use triggers the bean
 * lookups below.
 */
public class LogicModelService {
	
	/**
	 * Resolved by bean name from the application context in a field initializer; a wrong name or
	 * type surfaces during class initialization, not at the call site.
	 */
	private static MetaObjectService metaObjectService = (MetaObjectService) ApplicationContextManager.getBean("metaObjectService");
	private static MetaAttributeService metaAttributeService = (MetaAttributeService) ApplicationContextManager.getBean("metaAttributeService");
	private static MetaAttributeTypeService metaAttributeTypeService = (MetaAttributeTypeService) ApplicationContextManager.getBean("metaAttributeTypeService");
	private static MetaObjectTableRelationshipService metaObjectTableRelationshipService;
	private static MetaAttributeViewTypeService metaAttributeViewTypeService = (MetaAttributeViewTypeService) ApplicationContextManager.getBean("metaAttributeViewTypeService");
	private static MetaObjectRelationshipService metaObjectRelationshipService;
	private static MetaObjectRelationshipDetailService metaObjectRelationshipDetailService;

	static{
		// Static initializers run in textual order, so this block runs after the field
		// initializers above; once it finishes, all seven service references are set.
		metaObjectTableRelationshipService = (MetaObjectTableRelationshipService)ApplicationContextManager.getBean("metaObjectTableRelationshipService");
		metaObjectRelationshipService = (MetaObjectRelationshipService)ApplicationContextManager.getBean("metaObjectRelationshipService");
		metaObjectRelationshipDetailService = (MetaObjectRelationshipDetailService)ApplicationContextManager.getBean("metaObjectRelationshipDetailService");
	}

	/**
	 * 查询逻辑对象信息
	 * @param accountIdType	帐户ID类型编码
	 * @param objectType	逻辑对象类性
	 * 0：未知
	 * 1：帐户
	 * 2：帐户状态关系
	 * 3：帐户步长
	 * 4：帐户步长状态
	 * 5：维表
	 * @param objectCode	逻辑对象编码
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static MetaObject findMetaObject(String accountIdType, Integer objectType, String objectCode, String tenantId) throws Exception{
		// The tenant and account id type scope the query, so the same object code can exist for
		// different tenants or account types.
		MetaObjectPage metaObjectPage = new MetaObjectPage();
		metaObjectPage.setAccountIdTypeCode(accountIdType);
		metaObjectPage.setObjectType(objectType);
		metaObjectPage.setCode(objectCode);
		metaObjectPage.setTenantId(tenantId);
		return metaObjectService.queryBySingle(metaObjectPage);
	}

	public static MetaObject findMetaAccount(String accountIdType, String tenantId) throws Exception{
		// Object type 1 is the account entry in the type list on findMetaObject; the null object
		// code leaves the code out of the match.
		return findMetaObject(accountIdType, 1, null, tenantId);
	}

	/**
	 * 查找帐户步长
	 * @param metaAccount
	 * @return 
	 */
	public static List<MetaObject> querySACs(MetaObject metaAccount){
		// Uses the account's id and code with the fixed argument 4; the list that comes back is
		// what findOffsetMetaObject scans.
		return metaObjectService.queryByStaticMetaObject(metaAccount.getId(), metaAccount.getCode(), 4);
	}

	/**
	 * 根据帐户查询出偏移量逻辑对象，返回第一个带偏移量属性的对象
	 * @param metaAccount
	 * @return
	 */
	public static MetaObject findOffsetMetaObject(MetaObject metaAccount) throws Exception{
		List<MetaObject> metaObjectSACs = querySACs(metaAccount);
		// A null or empty list falls through to the null return below.
		if(metaObjectSACs != null && metaObjectSACs.size()>0){
			for(MetaObject metaObjectSac : metaObjectSACs){
				String offsetAttributeCode = metaObjectSac.getOffsetAttributeCode();
				// Scans in list order and returns the first entry with a non-blank offset
				// attribute code. For example, if the first entry's code is blank and the second's
				// is "ts", the second is returned.
				if(StringUtils.isNotBlank(offsetAttributeCode)){
					return metaObjectSac;
				}
			}
		}
		// Reached when there are no entries, or when every entry has a blank offset attribute
		// code.
		return null;
	}

	/**
	 * 查询该租户所有实体
	 * @param tenantId
	 * @return
	 */
	public static List<MetaObject> queryMetaObjects(String tenantId){
		// Only the tenant is set on the example object, so the match is limited to that tenant's
		// objects.
		MetaObject param = new MetaObject();
		param.setTenantId(tenantId);
		return metaObjectService.queryByObject(param);
	}

	/**
	 * 根据逻辑对象和属性编码查找属性
	 * @param metaObject
	 * @param attributeCode
	 * @return
	 */
	public static MetaAttribute findByMetaAttributeCode(MetaObject metaObject, String attributeCode) throws Exception{
		MetaAttributePage metaAttributePage = new MetaAttributePage();
		// Matches on the object's code, not its id, together with the attribute code.
		metaAttributePage.setObjectCode(metaObject.getCode());
		metaAttributePage.setCode(attributeCode);
		return metaAttributeService.queryBySingle(metaAttributePage);
	}

	/**
	 * 根据偏移量逻辑对象，查找offset属性
	 * @param metaObject
	 * @return
	 */
	public static MetaAttribute findOffsetMetaAttribute(MetaObject metaObject) throws Exception{
		String offsetAttributeCode = metaObject.getOffsetAttributeCode();
		// A blank configured code falls back to the literal attribute code "offset", so objects
		// that do not name their offset attribute still resolve one.
		if(StringUtils.isBlank(offsetAttributeCode)) {
			offsetAttributeCode = "offset";
		}
		return findByMetaAttributeCode(metaObject, offsetAttributeCode);
	}


	/**
	 * 查询某个分组中的所有属性
	 * @param metaAttributeGroup
	 * @return
	 */
	public static List<MetaAttribute> queryMetaAttributesByGroup(MetaAttributeGroup metaAttributeGroup){
		// Only the group's id is passed, so the group must already carry an id.
		return metaAttributeService.queryByMetaAttributeGroupId(metaAttributeGroup.getId());
	}

	/**
	 * 查询某个逻辑对象的枚举属性
	 * @param metaObject
	 * @return
	 */
	public static List<MetaAttribute> queryEnumerableAttributesByMetaObjectId(MetaObject metaObject){
		// Only the object's id is passed, so the object must already carry an id.
		return metaAttributeService.queryEnumerableAttributesByMetaObjectId(metaObject.getId());
	}

	/**
	 * 查询属性类型
	 * @param metaAttribute
	 * @return
	 */
	public static MetaAttributeType findMetaAttributeType(MetaAttribute metaAttribute) throws Exception{
		MetaAttributeTypePage metaAttributeTypePage = new MetaAttributeTypePage();
		// The query matches on both the attribute's id and its code.
		metaAttributeTypePage.setAttributeId(metaAttribute.getId());
		metaAttributeTypePage.setAttributeCode(metaAttribute.getCode());
		return metaAttributeTypeService.queryBySingle(metaAttributeTypePage);
	}

	/**
	 * 查找实体属性对应的物理字段名，字段名与属性编码相同
	 * @param metaObject
	 * @param attributeCode
	 * @return
	 * @throws Exception
	 */
	public static String findColumnCodeByMetaAttributeCode(MetaObject metaObject, String attributeCode) throws Exception{
		// No lookup is made: the column name is the attribute code unchanged, so "age" maps to
		// column "age".
		return attributeCode;
	}
	
	/**
	 * 查询出实体对应的物理表
	 * @param metaObject
	 * @return
	 * @throws Exception
	 */
	public static String findTableCode(MetaObject metaObject) throws Exception{
		MetaObjectTableRelationshipPage metaObjectTableRelationshipPage = new MetaObjectTableRelationshipPage();
		metaObjectTableRelationshipPage.setObjectCode(metaObject.getCode());
		metaObjectTableRelationshipPage.setTenantId(metaObject.getTenantId());
		// Matches on object code and tenant; getPartition runs the same query to read the
		// partition instead of the table code.
		MetaObjectTableRelationship metaObjectTableRelationship = metaObjectTableRelationshipService.queryBySingle(metaObjectTableRelationshipPage);
		// A missing mapping gives null, not an exception.
		return metaObjectTableRelationship == null ? null : metaObjectTableRelationship.getTableCode();
	}
	
	public static String getPartition(MetaObject metaObject) throws Exception{
		MetaObjectTableRelationshipPage metaObjectTableRelationshipPage = new MetaObjectTableRelationshipPage();
		metaObjectTableRelationshipPage.setObjectCode(metaObject.getCode());
		metaObjectTableRelationshipPage.setTenantId(metaObject.getTenantId());
		MetaObjectTableRelationship metaObjectTableRelationship = metaObjectTableRelationshipService.queryBySingle(metaObjectTableRelationshipPage);
		// Returns null both when no mapping exists and when its partition is blank, so a non-null
		// result is always a non-blank string.
		if(metaObjectTableRelationship == null){
			return null;
		}else{
			String partition = metaObjectTableRelationship.getPartition();
			if(StringUtils.isNotBlank(partition)){
				return partition;
			}else{
				return null;
			}		
		}
	}
	
	
	/**
	 * 将各个分区的值存到map返回，分区格式为 key=value,key=value
	 * @param metaObject
	 * @return
	 */
	 public static Map<String,String> buildPartitionMap(MetaObject metaObject) throws Exception{
		 String partition = getPartition(metaObject);
		 // A null result from getPartition also returns null here, not an empty map.
		 if(StringUtils.isBlank(partition)){
			 return null;
		 }
		 Map<String,String> resultMap = new HashMap<String,String>();
		 // Splits on commas into segments, then on "=" into key and value. For example, "p=a,q=b"
		 // gives {p=a, q=b}; a repeated key keeps its last value.
		 String[] mappings = partition.split(",");
		 for(String mapping : mappings){
			 String[] kvs = mapping.split("=");
			 resultMap.put(kvs[0], kvs[1]);
		 }
		 return resultMap;
	 }
	
	
	/**
	 * 查询特征标签生成方式
	 * @param metaAttribute
	 * @return
	 * @throws Exception
	 */
	public static MetaAttributeViewType getFeatureGenerateType(MetaAttribute metaAttribute) throws Exception{
		MetaAttributeViewTypePage metaAttributeViewTypePage = new MetaAttributeViewTypePage();
		// Matches on the attribute's tenant and id.
		metaAttributeViewTypePage.setTenantId(metaAttribute.getTenantId());
		metaAttributeViewTypePage.setAttributeId(metaAttribute.getId());
		return metaAttributeViewTypeService.queryBySingle(metaAttributeViewTypePage);
	}
		
	/**
	 * 通过目标逻辑对象编号查询对象关系
	 * @param objectCode
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static MetaObjectRelationship findMetaRelationshipByTargetObjectCode(String objectCode) throws Exception{
		// Only the target object code is set, with no source or tenant, so the match is not scoped
		// to a tenant.
		MetaObjectRelationshipPage metaObjectRelationshipPage = new MetaObjectRelationshipPage();
		metaObjectRelationshipPage.setTargetObjectCode(objectCode);
		return metaObjectRelationshipService.queryBySingle(metaObjectRelationshipPage);
	}
	
	/**
	 * 查询对象关系的关联明细
	 * @param metaObjectRelationship
	 * @return
	 */
	public static MetaObjectRelationshipDetail findMetaObjectRelationshipDetail(MetaObjectRelationship metaObjectRelationship) throws Exception{
		MetaObjectRelationshipDetailPage metaObjectRelationshipDetailPage = new MetaObjectRelationshipDetailPage();
		// The detail is keyed by the relationship's code and tenant.
		metaObjectRelationshipDetailPage.setRelationshipCode(metaObjectRelationship.getCode());
		metaObjectRelationshipDetailPage.setTenantId(metaObjectRelationship.getTenantId());
		return metaObjectRelationshipDetailService.queryBySingle(metaObjectRelationshipDetailPage);
	}

	/**
	 * 查询源逻辑对象与目标逻辑对象之间的关系
	 * @param sourceObjectCode
	 * @param targetObjectCode
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static MetaObjectRelationship findMetaRelationship(
			String sourceObjectCode, String targetObjectCode, String tenantId) throws Exception{
		MetaObjectRelationshipPage metaObjectRelationshipPage = new MetaObjectRelationshipPage();
		// Source, target and tenant together identify the relationship.
		metaObjectRelationshipPage.setSourceObjectCode(sourceObjectCode);
		metaObjectRelationshipPage.setTargetObjectCode(targetObjectCode);
		metaObjectRelationshipPage.setTenantId(tenantId);
		return metaObjectRelationshipService.queryBySingle(metaObjectRelationshipPage);
	}


	public static MetaObjectRelationshipDetail findMetaObjectRelationshipDetail(
			String sourceObjectCode, String targetObjectCode, String tenantId) throws Exception {
		// Relies on a relationship being found, because its code and tenant are read next without
		// a null check; the detail query then matches the one-argument overload.
		MetaObjectRelationship metaObjectRelationship = findMetaRelationship(sourceObjectCode, targetObjectCode, tenantId);
		MetaObjectRelationshipDetailPage metaObjectRelationshipDetailPage = new MetaObjectRelationshipDetailPage();
		metaObjectRelationshipDetailPage.setRelationshipCode(metaObjectRelationship.getCode());
		metaObjectRelationshipDetailPage.setTenantId(metaObjectRelationship.getTenantId());
		return metaObjectRelationshipDetailService.queryBySingle(metaObjectRelationshipDetailPage);
	}	
}
