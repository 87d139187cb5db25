package be.caldelin.http;

import be.caldelin.ResultType;
import be.caldelin.uB;
import be.caldelin.uBType;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a small application that can be ran after changing definitions in the uBType tree.
 * It posts the labels and every node of the tree to the admin page of the website.
 * If any success, will result in a json String back.
 *
 */
public class DotOrgAdminTool extends GPUPerfDB{
	private static final String username = "admin_user";
	private static final String pwd 	= "PASSWORD_PLACEHOLDER";
	private static final String admin_update_url = "?page=admin&action=javaUpdate";
	
	
	/**
	 * Application will do the update of the labels and the entire tree
	 * @param args
	 */
	public static void main(String[] args) {
		// The result of hasDBConnection is not used; the label and tree posts below run whatever
		// it returns.
		hasDBConnection();
		// Labels are posted before any node of the tree.
		updateLabels();
		updateMicroBenchmarkTree();
	}

	
	static void updateMicroBenchmarkTree(){
		uBType root = uBType.createHierarchyTree();
		// Walks the whole tree from the root, posting one request per node.
		iterateTree(root);
	}
	
	/**
	 * Recursive iteration
	 * @param node
	 */
	static void iterateTree(uBType node){
		// Pre-order walk: a node is posted before its children, so every parent name sent as
		// mb_type[parent] or mb[FK_type] has already been posted.
		System.out.println("========NODE "+node+"=========");
		// A uB node is posted with ask=Mb; every other node is posted with ask=Type.
		if (node instanceof uB){
			sendUpdateUB((uB)node);
		} else {
			sendUpdateType(node);
		}
		// A node with null children is a leaf, and the recursion stops there.
		if (node.children!=null)
			for (uBType ub: node.children)
				iterateTree(ub);
	}
	
	/**
	 * Sends a POST request
	 * 
	 * @param node
	 */
	static void sendUpdateType(uBType node){
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("pwd", pwd);
		map.put("ask", "Type");
		// A missing default child or parent is sent as the literal string "null", not left out.
		map.put("mb_type[defaultChild]", node.defaultChild == null ? "null":node.defaultChild.name);
		map.put("mb_type[parent]", node.parent == null ? "null":node.parent.name);		 
		map.put("mb_type[name]", node.name);
		map.put("mb_type[descr]", node.description);
		map.put("mb_type[expert_level]", ""+node.expertLevel);
		// Finally posting the request
		DotOrgResponse x = new DotOrgResponse(admin_update_url, map);
		System.out.println(x.response);
	}
	
	/**
	 * Sends an update request for a single UB
	 * 
	 * @param node
	 */
	static void sendUpdateUB(uB node){
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("pwd", pwd);
		map.put("ask", "Mb");
		map.put("mb[FK_type]", node.parent == null ? "null":node.parent.name); 
		map.put("mb[mb_name]", node.name);
		map.put("mb[mb_descr]", node.description);
		map.put("mb[expert_level]", node.expertLevel+"");
		map.put("mb[kernel_code]", node.kernelCode);
		// methods_descr receives the same description as mb_descr.
		map.put("mb[methods_descr]", node.description);
		map.put("mb[element_type]", node.dataType.toString());
		JsonArray arr = new JsonArray();
		// Each label is sent by its toString value inside one JSON array string.
		for (ResultType x: node.labels)
			arr.add(x.toString());
		map.put("mb[results_labels]", arr.toString());
		DotOrgResponse x = new DotOrgResponse(admin_update_url, map);
		System.out.println(x.response);
	}
	
	static void updateLabels(){
		System.out.println("========LABELS=========");
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("pwd", pwd);
		map.put("ask", "Labels");
		JsonArray labs = new JsonArray();
		for (ResultType x: ResultType.values()){
			// One JSON object per ResultType constant; "label" holds the constant name, while
			// "title" holds its label field.
			labs.add(Json.object()
					.add("label", x.name())
					.add("title", x.label)
					.add("descr", x.description)
					.add("descr_long", x.longDescription)
					.add("label_short", x.labelShort)
					.add("unit", x.unit)
					.add("unit_long", x.unitLong)
					.add("expert_level", x.expertLevel)
					.add("result_type", x.valueType.toString()));
		}
		map.put("labels", labs.toString());
		System.out.println(map);
		DotOrgResponse resp = new DotOrgResponse(admin_update_url, map);
		System.out.println(resp.response);
	}

}
