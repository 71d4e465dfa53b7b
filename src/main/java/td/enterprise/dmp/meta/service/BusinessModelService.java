/*
 * Static helpers that answer metadata lookups by delegating to services taken from the application
 * context. The main path maps a bitmap code to a cube name, loads that cube, its fact table and
 * the table's columns, and turns the column names into PhyTableColumn entries. buildBitmapCriteria
 * then pairs each column either with a fixed partition value or with a ${column} placeholder. The
 * service fields are static and resolved during class initialisation, so the context must be
 * available before any method here is first used.
 */
package td.enterprise.dmp.meta.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.cube.CubePage;
import td.enterprise.dmp.meta.page.logic.MetaAccountIdTypePage;
import td.enterprise.dmp.meta.page.logic.MetaAttributeGroupPage;
import td.enterprise.dmp.meta.service.cube.ColumnService;
import td.enterprise.dmp.meta.service.cube.CubeService;
import td.enterprise.dmp.meta.service.cube.FactTableService;
import td.enterprise.dmp.meta.service.logic.MetaAccountIdTypeService;
import td.enterprise.dmp.meta.service.logic.MetaAttributeGroupService;

public class BusinessModelService {
    /**
     * Looked up by bean name and then cast, whereas the other services are looked up by type. All
     * five are fetched once and shared by every call.
     */
    private static MetaAccountIdTypeService metaAccountIdTypeService =
            (MetaAccountIdTypeService) ApplicationContextManager.getBean("metaAccountIdTypeService");

    private static MetaAttributeGroupService metaAttributeGroupService =
            ApplicationContextManager.getBean(MetaAttributeGroupService.class);

    private static CubeService cubeService = ApplicationContextManager.getBean(CubeService.class);

    private static FactTableService factTableService = ApplicationContextManager.getBean(FactTableService.class);

    private static ColumnService columnService = ApplicationContextManager.getBean(ColumnService.class);


    /**
     * Only the code is set on the query page. The method returns true when the service counts at
     * least one matching account id type, and false for a count of zero.
     */
    public static boolean validateAccountIdType(String accountIdType) throws Exception {
        MetaAccountIdTypePage metaAccountIdTypePage = new MetaAccountIdTypePage();
        metaAccountIdTypePage.setCode(accountIdType);
        int count = metaAccountIdTypeService.queryByCount(metaAccountIdTypePage);
        if (count > 0) {
            return true;
        }
        return false;
    }


    /**
     * Uses a probe entity with only tenantId set as the filter and returns the service's list
     * unchanged.
     */
    public static List<MetaAccountIdType> getAccountIdTypes(String tenantId) {
        MetaAccountIdType metaAccountIdType = new MetaAccountIdType();
        metaAccountIdType.setTenantId(tenantId);
        return metaAccountIdTypeService.queryByMetaAccountIdType(metaAccountIdType);

    }


    /**
     * Sets all four arguments as filter criteria and returns whatever the service's single-row
     * query yields.
     */
    public static MetaAttributeGroup findByAttributeGroupTypeAndCode(String tenantId, String accountIdType,
                                                                     String attributeGroupType, String attributeGroupCode)
            throws Exception {
        MetaAttributeGroupPage metaAttributeGroupPage = new MetaAttributeGroupPage();
        metaAttributeGroupPage.setTenantId(tenantId);
        metaAttributeGroupPage.setAccountIdTypeCode(accountIdType);
        metaAttributeGroupPage.setType(attributeGroupType);
        metaAttributeGroupPage.setCode(attributeGroupCode);

        return metaAttributeGroupService.queryBySingle(metaAttributeGroupPage);
    }



    /**
     * Chains findCubeName, the cube query by name, the fact table lookup by the cube's
     * factTableId, and the column query by the fact table's id. Each resulting PhyTableColumn gets
     * only its code, taken from the column name, and the list keeps the column order.
     */
    public static List<PhyTableColumn> buildPhyTableColumnForCube(String bitmapCode) throws Exception {
        String cubeName = findCubeName(bitmapCode);

        CubePage cubePage = new CubePage();
        cubePage.setName(cubeName);
        Cube cube = cubeService.queryBySingle(cubePage);

        // Signals "no cube for this name" with null rather than with an empty list.
        if (cube == null) {
            return null;
        }

        // 获取表字段
        FactTable factTable = factTableService.selectByPrimaryKey(cube.getFactTableId());
        List<Column> factTableColumns = columnService.queryByFactTableId(factTable.getId());


        List<PhyTableColumn> phyTableColumns = new ArrayList<PhyTableColumn>();
        for (Column column : factTableColumns) {
            PhyTableColumn phyTableColumn = new PhyTableColumn();
            phyTableColumn.setCode(column.getName());
            phyTableColumns.add(phyTableColumn);
        }

        return phyTableColumns;
    }



    /**
     * Maps eight bitmap codes onto two cube names. system_tag, biz_tag, third_party_tag,
     * analytics_tag and look_alike_crowd go to crowd_bitmap. all_user_tag, biz_tag_element and
     * static_attribute_tag go to tag_bitmap. Any other code yields null. bitmapCode must not be
     * null, because equals is called on it.
     */
    public static String findCubeName(String bitmapCode) {
        if (bitmapCode.equals("system_tag")) {
            return "crowd_bitmap";
        } else if (bitmapCode.equals("all_user_tag")) {
            return "tag_bitmap";
        } else if (bitmapCode.equals("biz_tag_element")) {
            return "tag_bitmap";
        } else if (bitmapCode.equals("biz_tag")) {
            return "crowd_bitmap";
        } else if (bitmapCode.equals("static_attribute_tag")) {
            return "tag_bitmap";
        } else if (bitmapCode.equals("third_party_tag")) {
            return "crowd_bitmap";
        } else if (bitmapCode.equals("analytics_tag")) {
            return "crowd_bitmap";
        } else if (bitmapCode.equals("look_alike_crowd")) {
            return "crowd_bitmap";
        } else {
            return null;
        }

    }

    /**
     * Picks a comma-separated key=value template for the code and splits it into a map; unknown
     * codes return null. For example, system_tag gives {object_type='system_tag',
     * tenant_id=${tenant_id}}, keeping the single quotes in the value. static_attribute_tag gives
     * only {tenant_id=${tenant_id}}.
     */
    private static Map<String, String> buildBitmapPartitionMap(String bitmapCode) {
        String partition = "";
        if (bitmapCode.equals("system_tag")) {
            partition = "object_type='system_tag',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("all_user_tag")) {
            partition = "object_type='all_user_tag',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("biz_tag_element")) {
            partition = "object_type='biz_tag_element',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("biz_tag")) {
            partition = "object_type='biz_tag',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("static_attribute_tag")) {
            partition = "tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("third_party_tag")) {
            partition = "object_type='third_party_tag',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("analytics_tag")) {
            partition = "object_type='analytics_tag',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("biz_crowd")) {
            partition = "object_type='biz_crowd',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("potential_crowd")) {
            partition = "object_type='potential_crowd',tenant_id=${tenant_id}";
        } else if (bitmapCode.equals("look_alike_crowd")) {
            partition = "object_type='look_alike_crowd',tenant_id=${tenant_id}";
        } else {
            return null;
        }

        Map<String, String> resultMap = new HashMap<String, String>();
        // Splits pairs on "," and then each pair on "=", so template values must not contain
        // either character or they would be cut short.
        String[] mappings = partition.split(",");
        for (String mapping : mappings) {
            String[] kvs = mapping.split("=");
            resultMap.put(kvs[0], kvs[1]);
        }

        return resultMap;
    }



    /**
     * Returns one entry per fact-table column, keyed by column name. For a biz_tag cube, an
     * object_type column maps to 'biz_tag' and a tag_id column maps to ${tag_id}.
     */
    public static Map<String, String> buildBitmapCriteria(String bitmapCode) throws Exception {
        List<PhyTableColumn> phyTableColumns = buildPhyTableColumnForCube(bitmapCode);
        Map<String, String> criteriaMap = new HashMap<String, String>();

        Map<String, String> partitionMap = buildBitmapPartitionMap(bitmapCode);

        // 分区列取固定值，其余列使用 ${列名} 占位
        for (PhyTableColumn phyTableColumn : phyTableColumns) {
            String columnCode = phyTableColumn.getCode();
            // tenant_id ends up as ${tenant_id} either way, because its partition value is that
            // same placeholder. Only object_type receives a literal value.
            criteriaMap.put(columnCode, partitionMap.containsKey(columnCode) ? partitionMap.get(columnCode) : "${"
                    + columnCode + "}");
        }

        return criteriaMap;
    }

}
