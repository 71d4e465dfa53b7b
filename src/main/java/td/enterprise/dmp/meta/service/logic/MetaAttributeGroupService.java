/*
 * Manages attribute groups and their links to meta objects and attributes. Each public call runs
 * in a metaTransactionManager transaction that joins any open one and rolls back on any Throwable.
 * Saving checks for a clash on code, type, account id type code and tenant, then writes the group
 * and replaces its relationship rows. Each row's object id is resolved through a map from
 * MetaObjectService. Deleting removes the group and then its links, and reads return lists, a map
 * keyed by a composite string, or a nested map for the UI.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.meta.dao.logic.MetaAttributeGroupDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.page.logic.MetaAttributeGroupPage;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaAttributeGroupService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaAttributeGroupService extends BaseService<MetaAttributeGroup>{
	public static final Logger logger = Logger.getLogger(MetaAttributeGroupService.class);
	
	@Autowired
	private MetaAttributeGroupDao dao;
	
	// Owns the relationship rows; save and delete call it to clear a group's links, and save also
	// rewrites them.
	@Autowired
	private MetaAttributeGroupRelationshipService metaAttributeGroupRelationshipService;
	
	// Supplies the lookup map that turns each relationship's object code into an object id during
	// save.
	@Autowired
	private MetaObjectService metaObjectService;
	
	
	@Override
	public MetaAttributeGroupDao getDao() {
		return dao;
	}
	
	// Used by queryWithSearchByList to fill the pager's row count before the list query runs.
	public Integer queryWithSearchByCount(MetaAttributeGroupPage page) {
        return dao.queryWithSearchByCount(page);
    }
	
	
	public List<MetaAttributeGroup> queryWithSearchByList(MetaAttributeGroupPage page) {
		// Counts first and stores the total on the page's pager, so after the call the caller can
		// read the full match count alongside the returned rows.
		int count = this.queryWithSearchByCount(page);
		page.getPager().setRowCount(count);
		
		return dao.queryWithSearchByList(page);
	}
	
	
	public List<MetaAttributeGroup> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }
	
	// Creates the group when it has no id and updates it otherwise; in both cases the submitted
	// relationship list becomes its full set of links. A clash throws BusinessException, and since
	// the class rolls back on any Throwable, a failure later in the method also undoes the update
	// and the cleared links.
	public void saveMetaAttributeGroup(MetaAttributeGroup metaAttributeGroup) throws Exception {
		// 参数校验
		if (metaAttributeGroup.getId() != null) {
			// The group's own row is not counted, so any other group with the same code and type
			// is rejected.
			if (checkMetaAttrGp(metaAttributeGroup) > 0) {
				throw new BusinessException("属性组已存在，请修改。");
			}
			// Runs only once the clash check passes; the old links are then cleared so the loop
			// below writes the submitted list from scratch, and a null or empty list leaves the
			// group with no links.
			dao.updateByPrimaryKeySelective(metaAttributeGroup);
			// 清空维度属性组关系
			MetaAttributeGroupRelationship deleteMetaAttrGpRel = new MetaAttributeGroupRelationship();
			deleteMetaAttrGpRel.setTenantId(metaAttributeGroup.getTenantId());
			deleteMetaAttrGpRel.setRelationshipId(metaAttributeGroup.getId());
			metaAttributeGroupRelationshipService.deleteByMetaAttrGpRel(deleteMetaAttrGpRel);
		} else {
			if (checkMetaAttrGp(metaAttributeGroup) > 0) {
				throw new BusinessException("属性组已存在，请修改。");
			}
			// The loop below reads getId() for each relationshipId, so the insert must leave the
			// generated key on the object.
			dao.insert(metaAttributeGroup);
		}
		List<MetaAttributeGroupRelationship> metaAttributeGroupRelationships
				= metaAttributeGroup.getMetaAttributeGroupRelationship();
		
		String tenantId = metaAttributeGroup.getTenantId();
		String accountIdTypeCode = metaAttributeGroup.getAccountIdTypeCode();
		String objectCode = "";
		MetaObject metaObject = new MetaObject();
		metaObject.setTenantId(tenantId);
		metaObject.setAccountIdTypeCode(accountIdTypeCode);
		// Fetched for the group's tenant and account id type even when there are no relationships
		// to write.
		Map<String, MetaObject> metaObjectMap = metaObjectService.getMetaObjectMapByObject(metaObject);
		// 维度属性组关系批量插入
		if(metaAttributeGroupRelationships!=null && metaAttributeGroupRelationships.size() > 0){
			for(MetaAttributeGroupRelationship metaAttributeGroupRelationship:metaAttributeGroupRelationships){
				metaAttributeGroupRelationship.setRelationshipId(metaAttributeGroup.getId());
				metaAttributeGroupRelationship.setRelationshipCode(metaAttributeGroup.getCode());
				metaAttributeGroupRelationship.setCreator(metaAttributeGroup.getCreator());
				metaAttributeGroupRelationship.setCreateBy(metaAttributeGroup.getCreateBy());
				metaAttributeGroupRelationship.setTenantId(metaAttributeGroup.getTenantId());
				objectCode = metaAttributeGroupRelationship.getObjectCode();
				// The key is the object code followed directly by the account id type code with no
				// separator, e.g. object code "user" and type code "phone" give "userphone", so
				// the map must be keyed the same way.
				metaAttributeGroupRelationship.setObjectId(
						metaObjectMap.get(objectCode+accountIdTypeCode).getId());
			}
			// One batch call, made only after every row carries the group's id, code, creator,
			// createBy, tenant and resolved object id.
			metaAttributeGroupRelationshipService.batchMetaAttributeGroupRelationship(metaAttributeGroupRelationships);
		}
	}
	
	// Loads the group first because its tenant, id and code filter the relationship delete; an
	// unknown id only logs a warning and changes nothing.
	public void deleteMetaAttributeGroup(String metaAttributeGroupId) {
		MetaAttributeGroup metaAttributeGroup = dao.selectByPrimaryKey(metaAttributeGroupId);
		if (metaAttributeGroup != null) {
			dao.deleteByPrimaryKey(metaAttributeGroupId);
			// 清空维度属性组关系
			MetaAttributeGroupRelationship deleteMetaAttrGpRel = new MetaAttributeGroupRelationship();
			deleteMetaAttrGpRel.setTenantId(metaAttributeGroup.getTenantId());
			deleteMetaAttrGpRel.setRelationshipId(metaAttributeGroup.getId());
			deleteMetaAttrGpRel.setRelationshipCode(metaAttributeGroup.getCode());
			metaAttributeGroupRelationshipService.deleteByMetaAttrGpRel(deleteMetaAttrGpRel);
		} else {
			logger.warn("未找到对应的元数据属性组");
		}
	}
	
	
	// Indexes the tenant's groups by code-type-accountIdTypeId-accountIdTypeCode-tenantId, e.g.
	// code "age", type 1, type id 3, type code "A", tenant "t1" give "age-1-3-A-t1". Groups with
	// the same key overwrite each other, so the last one listed wins, and null fields appear as
	// the text "null".
	public Map<String, MetaAttributeGroup> getMetaAttrGpMapByTenantId(String tenantId) {
		Map<String, MetaAttributeGroup> existMetaAttributeGroup = new HashMap<String, MetaAttributeGroup>();
		List<MetaAttributeGroup> existMetaAttributeGroups = this.queryByTenantId(tenantId);
		for (MetaAttributeGroup metaAttributeGroup : existMetaAttributeGroups) {
			existMetaAttributeGroup.put(metaAttributeGroup.getCode() + "-"
					+ metaAttributeGroup.getType() + "-"
					+ metaAttributeGroup.getAccountIdTypeId() + "-"
					+ metaAttributeGroup.getAccountIdTypeCode() + "-"
					+ tenantId, metaAttributeGroup);
		}
		return existMetaAttributeGroup;
	}
	
	
	public MetaAttributeGroup queryCollectionByList(MetaAttributeGroup metaAttributeGroup) {
		return dao.queryCollectionByList(metaAttributeGroup);
	}
	
	
	// Builds the group's edit view: the group converted to a map, plus a list under
	// metaAttributeGroupRelationship with one entry per object code, each holding id, name and an
	// attributes list.
	public Map<String, Object> getMetaAtrrGpAndRel4Ui(String metaAttributeGroupId) throws Exception {
		MetaAttributeGroup metaAttributeGroup = dao.selectByPrimaryKey(metaAttributeGroupId);
		// 创建参数，查询维度属性组关系
		MetaAttributeGroupRelationship metaAttriRel = new MetaAttributeGroupRelationship();
		metaAttriRel.setRelationshipId(metaAttributeGroup.getId());
		metaAttriRel.setTenantId(metaAttributeGroup.getTenantId());
		List<MetaAttributeGroupRelationship> rels = metaAttributeGroupRelationshipService.queryByListJoinMetaAttr(metaAttriRel);
		Map<String, Object> metaAttrGpRelMap = new HashMap<String, Object>();
		// The first row for an object code creates its entry and supplies its name; every row,
		// that first one included, appends one attribute map with id, attributeId and
		// attributeName.
		for (MetaAttributeGroupRelationship metaAttrGpRel : rels) {
			String objectCode = metaAttrGpRel.getObjectCode();
			if (metaAttrGpRelMap.get(objectCode) == null) {
				Map<String, Object> elementMap = new HashMap<String, Object>();
				elementMap.put("id", objectCode);
				elementMap.put("name", metaAttrGpRel.getObjectName());
				elementMap.put("attributes", new ArrayList<Object>());
				metaAttrGpRelMap.put(objectCode, elementMap);
			}
			Map<String, Object> elementMap = (Map<String, Object>) metaAttrGpRelMap.get(objectCode);
			Map<String, Object> attributeMap = new HashMap<String, Object>();
			attributeMap.put("id", metaAttrGpRel.getAttributeCode());
			attributeMap.put("attributeId", metaAttrGpRel.getAttributeId());
			attributeMap.put("attributeName", metaAttrGpRel.getAttributeName());
			((List<Object>) elementMap.get("attributes")).add(attributeMap);
			metaAttrGpRelMap.put(objectCode, elementMap);
		}
		Map<String, Object> metaAttributeMap 
				= JsonUtils.objectToObject(metaAttributeGroup, Map.class);
		List<Object> metaAttributeGroupRelationship = 
				new ArrayList<Object>(metaAttrGpRelMap.values());
		metaAttributeMap.put("metaAttributeGroupRelationship", metaAttributeGroupRelationship);
		return metaAttributeMap;
	}
	
	// Counts the other groups sharing code, type, account id type code and tenant; the caller
	// decides how many are allowed.
	private int checkMetaAttrGp(MetaAttributeGroup metaAttributeGroup) throws Exception{
		// Only these four fields filter the query; the id plays no part in it and is compared in
		// the loop below.
		MetaAttributeGroupPage page = new MetaAttributeGroupPage();
		page.setCode(metaAttributeGroup.getCode());
		page.setType(metaAttributeGroup.getType());
		page.setAccountIdTypeCode(metaAttributeGroup.getAccountIdTypeCode());
		page.setTenantId(metaAttributeGroup.getTenantId());
		// Paging is switched off so the count covers every matching row rather than one page.
		page.getPager().setPageEnabled(false);
		
		int count = 0;
		for (MetaAttributeGroup existing : queryByList(page)) {
			// For a new group the id is null, so equals never matches and every row found counts.
			if (!existing.getId().equals(metaAttributeGroup.getId())) {
				count++;
			}
		}
		return count;
	}
}
