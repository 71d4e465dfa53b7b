/*
 * Starts a Spring context from applicationContext.xml and, for tenant "demo", stores an account id
 * type, a physical table and a logic object that joins them and carries two string attributes. It
 * then parses a tag definition whose single condition filters that object on the gender attribute.
 * Finally it prints the tenant's UI model and the SQL built from that condition. Order matters:
 * the object map reads the ids of the id type and table back after they are stored, and the
 * definition refers to the codes stored above.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.lang.Definition;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.service.MetaSqlService;
import td.enterprise.dmp.meta.service.MetadataUiService;
import td.enterprise.dmp.meta.service.logic.MetaAccountIdTypeService;
import td.enterprise.dmp.meta.service.logic.MetaObjectService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;

/**
 * Stores an account object with two attributes, then prints the crowd model of its tenant and
 * the SQL of a tag definition's condition. Run it as the README says, on a freshly loaded dmp_meta.
 */
public class MetaExample {

	public static void main(String[] args) throws Exception {
		// Every service below is looked up from this context by class, so each must be the single
		// bean of that type in the XML.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		String tenantId = "demo";

		MetaAccountIdType idType = new MetaAccountIdType();
		idType.setName("TDID");
		idType.setCode("tdid");
		idType.setTenantId(tenantId);
		ctx.getBean(MetaAccountIdTypeService.class).saveMetaAccIdType(idType);

		PhyTable table = new PhyTable();
		table.setCode("user_account");
		table.setName("user_account");
		table.setDataApp("dmp");
		table.setStatus(1);
		table.setTenantId(tenantId);
		ctx.getBean(PhyTableService.class).insert(table);

		Map<String, Object> account = new HashMap<String, Object>();
		account.put("name", "用户");
		account.put("code", "user");
		account.put("objectType", 1);
		// Read after the save above, so the id must already be set when this line runs; moving it
		// earlier would put null here.
		account.put("accountIdTypeId", idType.getId());
		account.put("accountIdTypeCode", "tdid");
		account.put("phyTableId", table.getId());
		account.put("phyTableCode", table.getCode());
		account.put("accountCode", "device_id");
		account.put("accountCodeIndex", "device_id");
		account.put("relationshipType", "1");
		account.put("relationshipColumnOne", 0);
		account.put("relationshipColumnOneCode", "device_id");
		account.put("relationshipColumnTwo", 0);
		account.put("relationshipColumnTwoCode", "device_id");
		account.put("tenantId", tenantId);
		List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();
		// One attribute map per code, with name equal to code and type "string"; the definition
		// below filters on the gender one.
		for (String code : new String[] { "gender", "age" }) {
			Map<String, String> attribute = new HashMap<String, String>();
			attribute.put("name", code);
			attribute.put("code", code);
			attribute.put("type", "string");
			attributes.add(attribute);
		}
		account.put("selectedObjectAttribute", attributes);
		ctx.getBean(MetaObjectService.class).saveMetaObject(account, "example", "example");

		// The filter names "c1", the same key used under condition; its indice uses code "tdid",
		// object code "user" and the MetaAccount type, matching what was stored above. Malformed
		// JSON surfaces as BusinessException.
		Definition definition = JsonUtils.jsonToObject("{\"filter\":{\"condition\":\"c1\"},\"condition\":{\"c1\":"
				+ "{\"indice\":{\"objectIdType\":\"tdid\",\"objectCode\":\"user\",\"objectType\":\"MetaAccount\"},"
				+ "\"query\":{\"bool\":{\"must\":[{\"term\":{\"gender\":{\"eq\":\"male\"}}}]}}}}}", Definition.class);
		definition.validate();

		System.out.println("model: " + ctx.getBean(MetadataUiService.class).buildUiModel(tenantId));
		System.out.println("sql: " + MetaSqlService.buildNoneRCConditionScript(definition.getCondition().get("c1"), tenantId));
		ctx.close();
	}
}
