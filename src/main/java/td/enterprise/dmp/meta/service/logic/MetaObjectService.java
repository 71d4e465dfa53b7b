/*
 * Manages logic-object metadata: most public query methods pass straight through to MetaObjectDao,
 * two recursive walkers turn relationship lookups into graph or tree data, and saveMetaObject
 * writes a new object with its attributes, relationship, relationship detail and table mapping.
 * Both walkers follow queryByRel from each object to its related objects and keep running totals
 * in the caller's valueMap under logicNumber, behaviorsNumber and sacNumber. Each recursive call
 * writes those totals back before going deeper and reads them again afterwards. The class-level
 * transaction uses REQUIRED propagation and rolls back for any Throwable, so when saveMetaObject
 * is called through the Spring proxy a failure in a later insert also undoes the earlier ones.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.dao.logic.MetaObjectDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.page.logic.MetaObjectPage;
import td.enterprise.dmp.meta.service.phy.PhyTableService;

/**
 * 逻辑对象表Service
 */
@Service("metaObjectService")
@Transactional(value="metaTransactionManager",readOnly=false,propagation=Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaObjectService extends BaseService<MetaObject>{
	
	public static final Logger logger = Logger.getLogger(MetaObjectService.class);
	@Autowired
	private MetaObjectDao dao;
	
	@Autowired
	private MetaObjectRelationshipService  metaObjectRelationshipService;
	
	@Autowired
	private MetaObjectTableRelationshipService metaObjectTableRelationshipService;
	
	@Autowired
	private MetaAttributeService  metaAttributeService;
	
	@Autowired
	private PhyTableService  phyTableService;
	
	@Autowired
	private MetaObjectRelationshipDetailService   metaObjectRelationshipDetailService;
	
	/**
	 * Overrides the BaseService DAO accessor with the injected MetaObjectDao.
	 */
	@Override
	public	MetaObjectDao  getDao(){
		return	dao;
	}
	
	  public List<MetaObject> queryByObjectType(int objectType){
	    	 return  dao.queryByObjectType(objectType);
	     }
	  
	  
	   public List<MetaObject> queryByTenantId(String tenantId){
	    	 return  dao.queryByTenantId(tenantId);
	     } 
	   /**
	    * 查询逻辑对象
	    * @param metaObject  过滤条件
	    * @return
	    */
	   public List<MetaObject> queryByObject(MetaObject metaObject){
	       return  dao.queryByObject(metaObject);      
	    } 
	     /**
		   * 查询关联的逻辑对象
		   * @param code  逻辑对象标识
		   * @param objectType 逻辑对象类型
		   * @param tenantId 租户Id
		   * @param accountIdTypeCode 账户标识类型
		   * @return
		 */
	   public List<MetaObject> queryByRel(String code,int objectType,String tenantId,String accountIdTypeCode){
	       // Both generateRels variants use this as their child lookup: a non-null, non-empty
	       // result makes them recurse one level deeper with the returned objects.
	       return  dao.queryByRel(code,objectType,tenantId,accountIdTypeCode);      
	    } 
	   
	   public MetaObject queryMetaObjectPhyTableById(int id){
	        return dao.queryMetaObjectPhyTableById(id);  
	   }
	   
	   public List<MetaObject> queryByStaticMetaObject(Integer sourceObjectId, String sourceObjectCode,int objectType){
	       return dao.queryByStaticMetaObject(sourceObjectId, sourceObjectCode,objectType);
	   
	   }
	   
		/**
		 * 根据查询条件返回逻辑对象的Map
		 * @param metaObject
		 * @return
		 */
		public Map<String, MetaObject> getMetaObjectMapByObject(MetaObject metaObject){
			//获取当前租户下的逻辑对象列表
			List<MetaObject>  metaObjects  =  queryByObject(metaObject);
			// The key joins code and accountIdTypeCode with no separator, so code "ord" with
			// account type "p1" gives "ordp1". A later object with the same joined key replaces an
			// earlier one.
			Map<String, MetaObject>  metaObjectMap=new HashMap<String, MetaObject>();
			for(MetaObject  metaObjectTemp:metaObjects){
				metaObjectMap.put(metaObjectTemp.getCode()+metaObjectTemp.getAccountIdTypeCode(), metaObjectTemp);
			}
		  return   metaObjectMap;
		}
		
		/**
		 * 存储逻辑对象的关联关系，得到关联关系的树形结构、图、饼图
		 * @param tenantId 租户Id
		 * @param accountIdTypeCode 账户标识类型Code
		 * @param objectType 对象类型
		 * @param level  深度
		 * @param nodes
		 * @param links
		 * @param valueMap
		 * @return
		 */
		public Map<String,Object>  getMetaObjectRel(String tenantId,String targetName,String accountIdTypeCode,int objectType,int level,List<Map<String, Object>> nodes,
				   List<Map<String, Object>> links,Map<String, Object>  valueMap) 
		{				
			//1、找出该账户标识类型的所有第一层逻辑对象
			MetaObject   metaObjectCond=new 		MetaObject ();
			// Tenant, account type and object type together select the first layer of the graph.
			metaObjectCond.setTenantId(tenantId);
			metaObjectCond.setAccountIdTypeCode(accountIdTypeCode);
			metaObjectCond.setObjectType(objectType);
			//第一层逻辑对象
			List<MetaObject>  metaObjects  =  queryByObject(metaObjectCond);	
			// Maps each depth to the name that links at that depth should point to. One instance
			// is shared across the whole recursion, so a deeper call overwrites only its own
			// depth.
			Map<Integer,String> targetNameMap=new HashMap<Integer,String>();
			// valueMap must already hold logicNumber, behaviorsNumber and sacNumber, because
			// generateRels calls toString on them without a null check. A missing key throws
			// NullPointerException.
			valueMap=generateRels(tenantId,targetName,accountIdTypeCode,objectType,level,nodes,links,metaObjects,targetNameMap,valueMap);
			return  valueMap;
		}
		
		/**
		 * Builds chart data. It adds one node and one link per object to nodes and links, counts
		 * the object in valueMap, then recurses into its related objects at the next depth.
		 */
		private  Map<String,Object> generateRels(String tenantId,String targetName,String accountIdTypeCode,int objectType,int level,List<Map<String, Object>> nodes,
				   List<Map<String, Object>> links,List<MetaObject> metaObjects,Map<Integer,String> targetNameMap,Map<String, Object>  valueMap)
		{
			//逻辑对象数
		    int  logicNumber=NumberUtils.toInt(valueMap.get("logicNumber").toString());
			//行为数
		    int  behaviorsNumber=NumberUtils.toInt(valueMap.get("behaviorsNumber").toString());
			//场景数
			int sacNumber=NumberUtils.toInt(valueMap.get("sacNumber").toString());
			// Depth is counted from the caller's value: called with 0, first-layer nodes get
			// category 1 and their related objects get category 2.
			level=level+1;
			String objectCode="";
			targetNameMap.put(level,targetName);
			for(MetaObject  metaObject:metaObjects){
			  // Each call records its own target name for its depth before the loop. This restores
			  // the link target after the assignment near the end of the loop body has replaced
			  // targetName with a sibling's own name.
			  targetName=targetNameMap.get(level);
			  objectCode=metaObject.getCode();
			  // The objectType and accountIdTypeCode parameters are overwritten per element, so
			  // each queryByRel lookup and recursive call uses the current object's own type and
			  // account code.
			  objectType=metaObject.getObjectType();
			  accountIdTypeCode=metaObject.getAccountIdTypeCode();			
			  Map<String,Object>  parentNode=new HashMap<String,Object> ();
			  parentNode.put("category", level);
			  parentNode.put("name",metaObject.getName());
			  // Every node gets the same fixed value of 8, whatever its depth.
			  parentNode.put("value", 8);
			  nodes.add(parentNode);
			  Map<String,Object>  node=new HashMap<String,Object> ();
			  node.put("source", metaObject.getName());
              // Each link points from this object to the name recorded for this depth. For the
              // first layer that is the targetName passed in by the caller.
              node.put("target", targetName);
              node.put("weight", 1);
			  links.add(node);
			  // Every object adds one to logicNumber. Type 2 also adds to behaviorsNumber and type
			  // 4 to sacNumber. For example, objects of types 2, 4 and 1 give 3, 1 and 1.
			  logicNumber=logicNumber+1;
			  //行为
			  if(objectType==2){				
				  behaviorsNumber=behaviorsNumber+1;
			  }			 
			  //场景
			  else if(objectType==4){				
				  sacNumber=sacNumber+1;
			  }
			  // The totals are written back before recursing because the recursive call starts by
			  // reading them from valueMap.
			  valueMap.put("logicNumber",logicNumber);
			  valueMap.put("behaviorsNumber",behaviorsNumber);
			  valueMap.put("sacNumber",sacNumber);
			  // This object's name becomes the link target for its related objects at the next
			  // depth.
			  targetName=metaObject.getName();
			  List<MetaObject>  metaObjectRels  =  queryByRel(objectCode,objectType,tenantId,accountIdTypeCode);
			  if(metaObjectRels!=null && metaObjectRels.size()>0){
			     // No set of visited objects is kept. An object reached through two parents gets a
			     // node, a link and a count each time it is reached.
			     valueMap=generateRels(tenantId,targetName,accountIdTypeCode,objectType,level,nodes, links,metaObjectRels,targetNameMap,valueMap);				 
			     // The recursive call has advanced the totals, so the local counters are reloaded
			     // from valueMap to keep counting from there.
			     logicNumber=NumberUtils.toInt(valueMap.get("logicNumber").toString());
			     behaviorsNumber=NumberUtils.toInt(valueMap.get("behaviorsNumber").toString());
			     sacNumber=NumberUtils.toInt(valueMap.get("sacNumber").toString());
			  }		  
			}
		  return  valueMap;
		}
		
		/**
		 * 查看关联的逻辑对象的树形结构
		 * @param tenantId 租户Id
		 * @param parentName
		 * @param accountIdTypeCode  账户标识类型
		 * @param objectType 对象类型
		 * @param valueMap
		 * @return
		 * @throws Exception
		 */
		public Map<String,Object>  getMetaObjectRel(String tenantId,String parentName,String accountIdTypeCode,int objectType,Map<String, Object>  valueMap) throws Exception{	
			//找出该账户标识类型的第一层逻辑对象
			MetaObject   metaObjectCond=new 		MetaObject ();
			// These filters fetch the first layer, as in the graph variant. Only the first
			// returned object is used as the tree's single child.
			metaObjectCond.setTenantId(tenantId);
			metaObjectCond.setAccountIdTypeCode(accountIdTypeCode);
			metaObjectCond.setObjectType(objectType);
			//第一层逻辑对象
			List<MetaObject>  metaObjects  =  queryByObject(metaObjectCond);	
			//第一层逻辑对象的Code列表
			String  subCode="";
			// If the first layer is empty, subCode and subName stay empty and valueMap is returned
			// unchanged, with no entry for parentName.
			String  subName="";
			//孩子
			if(metaObjects.size()>0){
			  List<String>  childrens=new  ArrayList<String>();
			  //第一层逻辑对象的Code列表
			  subCode=metaObjects.get(0).getCode();
			  subName=metaObjects.get(0).getName();
			  childrens.add(subName);
			  // Tree shape: parentName gets one child, the first first-layer object.
			  valueMap.put(parentName, childrens);
			  MetaObjectPage  metaObjectPage=new MetaObjectPage();
			  metaObjectPage.setTenantId(tenantId);
			  // Paging is switched off so the list query returns every matching row.
			  metaObjectPage.getPager().setPageEnabled(false);
			  metaObjectPage.setAccountIdTypeCode(accountIdTypeCode);
              // The page sets only tenant and account type, so this list is not limited to the
              // requested objectType.
              metaObjects= queryByList(metaObjectPage);
              Iterator < MetaObject > iter = metaObjects.iterator();  
              while(iter.hasNext()){  
            	  MetaObject  metaObject=iter.next();
                  // Every object whose code equals the first object's code is removed, so it is
                  // not listed under itself. A null code here throws NullPointerException.
                  if(metaObject.getCode().equals(subCode)){  
                     iter.remove();  
                  }  
              }           
              // The rest of the tenant's objects for this account type become children of subName
              // and are walked recursively.
              return generateRels(tenantId,subName,accountIdTypeCode,objectType,metaObjects,valueMap);
		    }
			return valueMap;
		}
		
		/**
		 * Builds a tree as a map from each object name to a list of its child names, stored in the
		 * same valueMap as the totals. Unlike the graph variant, it starts any missing total at 0,
		 * so the keys need not be preset.
		 */
		private Map<String, Object> generateRels(String tenantId,String parentName,String accountIdTypeCode,int objectType,List<MetaObject> metaObjects,Map<String, Object>  valueMap) {	
			List<String>  childrens=new  ArrayList<String>();
			int  logicNumber=0;
			int behaviorsNumber=0;
			int sacNumber=0;
			if(valueMap.get("logicNumber")==null){
				valueMap.put("logicNumber",logicNumber);
			}else{
				logicNumber=  NumberUtils.toInt(valueMap.get("logicNumber").toString());
			}
			if(valueMap.get("behaviorsNumber")==null){
				valueMap.put("behaviorsNumber",behaviorsNumber);
			}else{
				behaviorsNumber=NumberUtils.toInt(valueMap.get("behaviorsNumber").toString());
			}
			if(valueMap.get("sacNumber")==null){
				valueMap.put("sacNumber",sacNumber);
			}else{
				sacNumber=NumberUtils.toInt(valueMap.get("sacNumber").toString());
			}
			
		for(MetaObject  metaObject:metaObjects){
			  String objectCode=metaObject.getCode();
			  objectType=metaObject.getObjectType();
			  accountIdTypeCode=metaObject.getAccountIdTypeCode();			
			  // Children are recorded by name only. Two objects with the same name share one map
			  // entry, and the later put replaces the earlier list.
			  childrens.add(metaObject.getName());			  
			  //逻辑对象数
			  logicNumber=logicNumber+1;
			  //行为
			  if(objectType==2){				
				  behaviorsNumber=behaviorsNumber+1;
			  }			 
			  //场景
			  else if(objectType==4){				
				  sacNumber=sacNumber+1;
			  }
			  valueMap.put("logicNumber",logicNumber);
			  valueMap.put("behaviorsNumber",behaviorsNumber);
			  valueMap.put("sacNumber",sacNumber);
			  String  metaObjectName=metaObject.getName();
			  List<MetaObject>  metaObjectRels  =  queryByRel(objectCode,objectType,tenantId,accountIdTypeCode);
			  if(metaObjectRels!=null && metaObjectRels.size()>0){					 
			     // This object's name becomes the parent key for its related objects in the
			     // recursive call.
			     valueMap=generateRels(tenantId,metaObjectName,accountIdTypeCode,objectType,metaObjectRels,valueMap);				
			     logicNumber=NumberUtils.toInt(valueMap.get("logicNumber").toString());
			     behaviorsNumber=NumberUtils.toInt(valueMap.get("behaviorsNumber").toString());
			     sacNumber=NumberUtils.toInt(valueMap.get("sacNumber").toString());
			  }if(metaObjectRels==null || metaObjectRels.size()==0){					     
				 valueMap.put(metaObjectName,new ArrayList<String> () );				
			  }		  
			}
		  // The parent's child list is stored only after the loop, once all its children and their
		  // subtrees have been added.
		  valueMap.put(parentName, childrens);
		  return  valueMap;
		}
		/**
		 * 查询当前租户下的所有逻辑对象列表
		 * @param tenantId
		 * @return
		 */
		public Map<String,MetaObject>  getMetaObjectMapByTenantId(String tenantId){
			// The key joins code, account type, object type and tenant with hyphens, for example
			// "order-phone-2-t1". These are the same four fields that checkMetaObject counts to
			// detect an existing object.
			Map<String,MetaObject>  existMetaObjectMap=new HashMap<String,MetaObject> ();
			//查询当前租户下的所有逻辑对象列表
			List<MetaObject>  existMetaObjects=queryByTenantId(tenantId);
			for(MetaObject metaObject:existMetaObjects){
				existMetaObjectMap.put(metaObject.getCode()+"-"+ metaObject.getAccountIdTypeCode()+"-"+metaObject.getObjectType()+"-"+tenantId,metaObject);
			}
		 return  existMetaObjectMap;
		}	
		
		/**
		 * 保存逻辑对象以及关联关系
		 * @param metaObjectMap
		 * @param creator
		 * @param createBy
		 * @throws Exception
		 */
		public void saveMetaObject(Map<String, Object> metaObjectMap,String creator,String createBy) throws Exception{
			 // String.valueOf turns a missing key into the text "null", not a null reference. So
			 // an absent objectType, phyTableId or relationship column id later fails in
			 // Integer.valueOf with NumberFormatException.
			 String  name=String.valueOf(metaObjectMap.get("name"));
			 String  code=String.valueOf(metaObjectMap.get("code"));
			 String  objectType=String.valueOf(metaObjectMap.get("objectType"));
			 String  accountIdTypeId=String.valueOf(metaObjectMap.get("accountIdTypeId"));
			 String  accountIdTypeCode=String.valueOf(metaObjectMap.get("accountIdTypeCode"));
			 String  phyTableId=String.valueOf(metaObjectMap.get("phyTableId"));
			 String  phyTableCode=String.valueOf(metaObjectMap.get("phyTableCode"));
			 String   accountId=String.valueOf(metaObjectMap.get("accountId"));
			 String   accountCode=String.valueOf(metaObjectMap.get("accountCode"));
			 String   accountIdIndex=String.valueOf(metaObjectMap.get("accountIdIndex"));
			 String   accountCodeIndex=String.valueOf(metaObjectMap.get("accountCodeIndex"));
			 String   relationshipType=String.valueOf(metaObjectMap.get("relationshipType"));
			 String   relationshipTableId=String.valueOf(metaObjectMap.get("relationshipTableId"));
			 String   relationshipTableCode=String.valueOf(metaObjectMap.get("relationshipTableCode"));
			 String   relationshipColumnOne=String.valueOf(metaObjectMap.get("relationshipColumnOne"));
			 String   relationshipColumnOneCode=String.valueOf(metaObjectMap.get("relationshipColumnOneCode"));
			 String   relationshipColumnTwo=String.valueOf(metaObjectMap.get("relationshipColumnTwo"));
			 String   relationshipColumnTwoCode=String.valueOf(metaObjectMap.get("relationshipColumnTwoCode"));
			 String   tenantId=String.valueOf(metaObjectMap.get("tenantId"));
			 List<Map<String, String>>  selectedObjectAttributeList=new ArrayList<Map<String, String>>();
			 if(metaObjectMap.get("selectedObjectAttribute")!=null){
		     	// The cast is unchecked. Each element is read as a map with name, code and type
		     	// keys.
		     	selectedObjectAttributeList=(List<Map<String, String>> )metaObjectMap.get("selectedObjectAttribute");
			 }
			  //1、逻辑对象元数据保存
			  MetaObject  metaObject=new MetaObject();
			  metaObject.setName(name);
			  metaObject.setCode(code);
			  metaObject.setAccountIdTypeCode(accountIdTypeCode);
			  metaObject.setObjectType(Integer.valueOf(objectType));
			  metaObject.setCreator(creator);
			  metaObject.setCreateBy(createBy);
			  // Non-account objects take their attribute codes from accountCode and
			  // accountCodeIndex.
			  metaObject.setObjectIdAttributeCode(accountCode);
			  metaObject.setAccountIdAttributeCode(accountCodeIndex);
			  //账户对象
			  if(Integer.valueOf(objectType)==1){
				  metaObject.setAccountIdAttributeCode(accountIdTypeCode);
			  }
			  metaObject.setStatus(1);
			  metaObject.setTenantId(tenantId);
			  //领域属性
			  PhyTable  phyTable=phyTableService.selectByPrimaryKey(phyTableId);
			  metaObject.setDataApp(phyTable.getDataApp());
			  // The duplicate check runs before any insert, so a BusinessException here leaves
			  // nothing written.
			  if(checkMetaObject(metaObjectMap)>0){
				  throw new BusinessException("逻辑对象已存在，请修改。");
			  }
			  // The object is inserted first because the attribute, relationship and mapping steps
			  // below read metaObject.getId(). They rely on insert assigning that id.
			  insert(metaObject);
			  
			  //2、逻辑对象属性元数据保存
			   List<MetaAttribute>  metaAttributes=new ArrayList<MetaAttribute>();
			   // Each selected attribute is inserted as its own row, tied to the new object by id
			   // and code.
			   for(Map<String, String> attributeMap:selectedObjectAttributeList){
				  MetaAttribute   metaAttribute=new MetaAttribute(); 
				  metaAttribute.setName(attributeMap.get("name"));
				  metaAttribute.setCode(attributeMap.get("code"));
				  metaAttribute.setType(attributeMap.get("type"));
				  metaAttribute.setObjectId(metaObject.getId());
				  metaAttribute.setObjectCode(metaObject.getCode());
				  metaAttribute.setCreator(creator);
				  metaAttribute.setCreateBy(createBy);
				  metaAttribute.setTenantId(tenantId);
				  metaAttributeService.insert(metaAttribute);
				  metaAttributes.add(metaAttribute);
			   }			   
				//3、逻辑对象关联关系元数据保存
				MetaObjectRelationship  metaObjectRelationship=new MetaObjectRelationship();
				// In type "2", relationshipTableId is read as the primary key of another logic
				// object, the source. With source code "user" and code "order", the relationship
				// code becomes "user_order_rel". In other types it becomes "order_foreignKey_rel".
				if(relationshipType.equals("2")){
					 MetaObject  sourceMetaObject=selectByPrimaryKey(relationshipTableId);
					 metaObjectRelationship.setName(sourceMetaObject.getName()+"-"+name+"关联");
				     metaObjectRelationship.setCode(sourceMetaObject.getCode()+'_'+code+"_rel");
				     metaObjectRelationship.setSourceObjectId(Integer.valueOf(relationshipTableId));
				     metaObjectRelationship.setSourceObjectCode(sourceMetaObject.getCode());
				}else{
					 metaObjectRelationship.setName(name+"外键关联");
				     metaObjectRelationship.setCode(code+"_foreignKey_rel");
				}				
				//逻辑对象关联属性类型
				metaObjectRelationship.setType(Integer.valueOf(relationshipType));
				metaObjectRelationship.setTargetObjectId(metaObject.getId());
				metaObjectRelationship.setTargetObjectCode(metaObject.getCode());		
				metaObjectRelationship.setCreator(creator);
				metaObjectRelationship.setCreateBy(createBy);
				metaObjectRelationship.setTenantId(tenantId);
				metaObjectRelationshipService.insert(metaObjectRelationship);				   
				//4、逻辑对象关联关系属性元数据保存
				MetaObjectRelationshipDetail  metaObjectRelationshipDetail=new MetaObjectRelationshipDetail();	
				// The detail row is tied to the relationship by the id assigned when the
				// relationship was inserted, so that insert must come first.
				metaObjectRelationshipDetail.setRelationshipId(metaObjectRelationship.getId());
				metaObjectRelationshipDetail.setRelationshipCode(metaObjectRelationship.getCode());
				metaObjectRelationshipDetail.setSourceAttributeId(Integer.valueOf(relationshipColumnOne));
				metaObjectRelationshipDetail.setSourceAttributeCode(relationshipColumnOneCode);
				metaObjectRelationshipDetail.setTargetAttributeId(Integer.valueOf(relationshipColumnTwo));
				metaObjectRelationshipDetail.setTargetAttributeCode(relationshipColumnTwoCode);
				// The relationship table id and code are stored only for type "2".
				if(relationshipType.equals("2")){
					metaObjectRelationshipDetail.setRelTableId(Integer.valueOf(relationshipTableId));
					metaObjectRelationshipDetail.setRelTableCode(relationshipTableCode);
				}				
				metaObjectRelationshipDetail.setCreator(creator);
				metaObjectRelationshipDetail.setCreateBy(createBy);
				metaObjectRelationshipDetail.setTenantId(tenantId);
				metaObjectRelationshipDetailService.insert(metaObjectRelationshipDetail);
				//5、逻辑对象和物理表的关联关系元数据保存
				MetaObjectTableRelationship   metaObjectTableRelationship=new MetaObjectTableRelationship();
				// The mapping name and code are derived from the object, for example code "order"
				// gives "order_mapping".
				metaObjectTableRelationship.setName(metaObject.getName()+"映射");
				metaObjectTableRelationship.setCode(metaObject.getCode()+"_mapping");
				metaObjectTableRelationship.setObjectId(metaObject.getId());
				metaObjectTableRelationship.setObjectCode(metaObject.getCode());
				metaObjectTableRelationship.setTableId(Integer.valueOf(phyTableId));
				metaObjectTableRelationship.setTableCode(phyTableCode);
				metaObjectTableRelationship.setCreator(creator);
				metaObjectTableRelationship.setCreateBy(createBy);
				metaObjectTableRelationship.setTenantId(tenantId);
				metaObjectTableRelationshipService.insert(metaObjectTableRelationship);
		}
		
		 /**
		  * 查询当前租户下的账户标识类型的唯一的账户对象
		  * @param tenantId
		  * @param accountIdTypeCode
		  * @return
		  */
		 public MetaObject  getMetaObjectAccount(String tenantId,String accountIdTypeCode) {
			 // An account object is found by tenant and account type, object type 1, and an
			 // account-id attribute code equal to the account type code. This matches what
			 // saveMetaObject stores for type 1.
			 MetaObject   metaObjectCond=new 		MetaObject ();
			 metaObjectCond.setTenantId(tenantId);
			 metaObjectCond.setAccountIdTypeCode(accountIdTypeCode);
			 metaObjectCond.setAccountIdAttributeCode(accountIdTypeCode);
			 metaObjectCond.setObjectType(1);
			 List<MetaObject>  accountMetaObjects =queryByObject(metaObjectCond);
			 // Exactly one match is required. Zero or several matches throw BusinessException.
			 if(accountMetaObjects.size()==1){
			     return   accountMetaObjects.get(0);
			 }else{
				 throw      new      BusinessException("查询账户逻辑对象异常");
			 }
		  }
		 
		 /**
		  * 检查逻辑对象的合理性
		  * @param metaObjectMap
		  * @return
		  * @throws Exception
		  */
		public int checkMetaObject(Map<String, Object> metaObjectMap) throws      Exception{
			// Returns how many objects share this code, account type, object type and tenant.
			// saveMetaObject treats any count above zero as a duplicate.
			MetaObjectPage   page=new MetaObjectPage();
			page.setCode(String.valueOf(metaObjectMap.get("code")));
			page.setAccountIdTypeCode(String.valueOf(metaObjectMap.get("accountIdTypeCode")));
			// objectType is read with toString, so a missing key throws NullPointerException
			// instead of producing "null".
			page.setObjectType(Integer.valueOf(metaObjectMap.get("objectType").toString()));
			page.setTenantId(String.valueOf((metaObjectMap.get("tenantId"))));
			return queryByCount(page);
		 }	
		
		/**
		 * 账户逻辑对象是否可以修改，校验只能存在一个唯一的账户逻辑对象
		 * @param metaObjectMap
		 * @return
		 * @throws Exception
		 */
		public boolean checkAccountMetaObject(Map<String, Object> metaObjectMap) throws NumberFormatException, Exception{		
			String  objectType=String.valueOf(metaObjectMap.get("objectType"));
			String  accountIdTypeCode=String.valueOf(metaObjectMap.get("accountIdTypeCode"));
			String  tenantId=String.valueOf(metaObjectMap.get("tenantId"));
			// Unlike checkMetaObject, no code is set. Any existing object with the same account
			// type, object type and tenant makes this return false.
			MetaObjectPage   page=new MetaObjectPage();
			page.setAccountIdTypeCode(accountIdTypeCode);
			// The caller's objectType is used as given, not forced to 1.
			page.setObjectType(Integer.valueOf(objectType));
			page.setTenantId(tenantId);
			int count=queryByCount(page);
			//已经存在账户逻辑对象，则不算合理
			if(count>0){
			  return false;
			}
			return true;
		 }
}
