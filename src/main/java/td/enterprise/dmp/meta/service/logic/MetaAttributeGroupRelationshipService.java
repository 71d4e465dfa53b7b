/*
 * Maintains the links between attributes and groups in the meta store: deletes and queries pass
 * through to the DAO, while batch inserts write directly with a JDBC template. getDao gives the
 * same DAO to BaseService for its generic operations. Every public method runs in the class-level
 * transaction on the meta transaction manager, which rolls back on any Throwable, so a failure
 * partway through a call undoes that call's writes.
 */
package td.enterprise.dmp.meta.service.logic;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaAttributeGroupRelationshipDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;

/**   
 * @ClassName: MetaAttributeGroupRelationshipService
 * @Description: 属性分组关系服务
*/
@Service("metaAttributeGroupRelationshipService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaAttributeGroupRelationshipService extends BaseService<MetaAttributeGroupRelationship> {
	
	public static final Logger logger = Logger.getLogger(MetaAttributeGroupRelationshipService.class);
	
	@Autowired
	private MetaAttributeGroupRelationshipDao dao;
	
	/**
	 * Used only by the batch insert, which bypasses the DAO with direct SQL.
	 */
	@Autowired
	private JdbcTemplate metaJdbcTemplate;
	
	@Override
	public MetaAttributeGroupRelationshipDao getDao() {
		return dao;
	}

	/**
	* @Title: deleteByMetaAttrGpRel 
	* @Description: 物理分组关系表删除
	* @param metaAttributeGroupRelationship
	* @return int 
	*/
	public int deleteByMetaAttrGpRel(MetaAttributeGroupRelationship metaAttributeGroupRelationship){
		
		// Deletes the rows matched by the given relationship object and returns the DAO's int
		// result unchanged.
		return dao.deleteByMetaAttrGpRel(metaAttributeGroupRelationship);
		
	}
	
	public List<MetaAttributeGroupRelationship> queryByTenantId(String tenantId) {
		return dao.queryByTenantId(tenantId);
	} 
	 
	/**
	* @Title: batchMetaAttributeGroupRelationship 
	* @Description: 批量新增
	* @param metaAttrGpRelList
	* @return List<MetaAttributeGroupRelationship> 
	*/
	public List<MetaAttributeGroupRelationship> batchMetaAttributeGroupRelationship(final List<MetaAttributeGroupRelationship> metaAttrGpRelList) {
		// Nine placeholders take element i's fields in column order, for i from 0 to size minus
		// one as set by getBatchSize. The three ids go through setInt, so they are bound as
		// integers and cannot be written as SQL NULL here. The list comes back as passed, with no
		// ids set by this method.
		metaJdbcTemplate.batchUpdate("INSERT INTO TD_META_ATTRIBUTE_GROUP_RELATIONSHIP (relationship_id,relationship_code,object_id,object_code,attribute_id,attribute_code,creator,create_by,tenant_id)"
				 + " VALUES " + "(?,?,?,?,?,?,?,?,?)",new BatchPreparedStatementSetter() {
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setInt(1, metaAttrGpRelList.get(i).getRelationshipId());
					ps.setString(2, metaAttrGpRelList.get(i).getRelationshipCode());
					ps.setInt(3, metaAttrGpRelList.get(i).getObjectId());
					ps.setString(4, metaAttrGpRelList.get(i).getObjectCode());
					ps.setInt(5, metaAttrGpRelList.get(i).getAttributeId());
					ps.setString(6, metaAttrGpRelList.get(i).getAttributeCode());
					ps.setString(7, metaAttrGpRelList.get(i).getCreator());
					ps.setString(8, metaAttrGpRelList.get(i).getCreateBy());
					ps.setString(9, metaAttrGpRelList.get(i).getTenantId());
				}
				
				public int getBatchSize() {
					return metaAttrGpRelList.size();
				}
		});
		return metaAttrGpRelList;
	}
	
	/**
	* @Title: queryByListJoinMetaAttr 
	* @Description: 查询应用维度下的字段
	* @param metaAttributeGroupRelationship
	* @return List<MetaAttributeGroupRelationship> 
	*/
	public List<MetaAttributeGroupRelationship> queryByListJoinMetaAttr(MetaAttributeGroupRelationship metaAttributeGroupRelationship){
		
		// Passes the filter object straight to the DAO's join query and returns its list.
		return dao.queryByListJoinMetaAttr(metaAttributeGroupRelationship);
	}
	
	/**
	* @Title: queryListByMetaAttrGpCodeType 
	* @Description: 根据tenantId,code,type 查询应用维度下的字段
	* @param tenantId
	* @param code
	* @param type
	* @return List<MetaAttributeGroupRelationship> 
	*/
	public List<MetaAttributeGroupRelationship> queryListByMetaAttrGpCodeType(String tenantId,String code,String type){
		
		// Arguments pass to the DAO in the same order: tenant id first, then code, then type.
		return dao.queryListByMetaAttrGpCodeType(tenantId, code, type);
	}
	
}
