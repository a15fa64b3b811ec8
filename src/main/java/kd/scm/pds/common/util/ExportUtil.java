/*
 * Exports a bill as a .dts text file in the temporary file cache, optionally with the basedata
 * records it references. export gathers the objects, and loadRefrence walks entries, sub-entries
 * and basedata fields recursively. A DynamicObjectHandler found as extension plugin
 * IDataImport-<entity>, or else PdsDynamicObjHandler, decides which basedata types are loaded and
 * which of those are walked further. Each object becomes one line: its PdsDtsSymbol JSON, "@PDS@",
 * then its serialized map list as JSON. createTxt separately writes a string to a file in the
 * working directory.
 */
package kd.scm.pds.common.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scm.pds.common.dataimport.DynamicObjectHandler;
import kd.scm.pds.common.dataimport.PdsDtsSymbol;
import kd.scm.pds.common.dataimport.handler.PdsDynamicObjHandler;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class ExportUtil {
	private static final Log LOG = LogFactory.getLog(ExportUtil.class);

	public static String createTxt(String txt) {
		// The file is named ./<current epoch millis>.txt. Write errors are only logged, and the
		// path is returned either way.
		String fp = "." + File.separator + System.currentTimeMillis() + ".txt";
		File file = new File(fp);
		try (FileWriter fw = new FileWriter(file);
				BufferedWriter bufferedWriter = new BufferedWriter(fw)) {
			if (!file.exists()) {
				if (!file.createNewFile()) {
					throw new KDBizException("create File fail");
				}
			}
			bufferedWriter.write(txt);
			bufferedWriter.write("\n");
		} catch (IOException e) {
			LOG.error("export log error", e);
		}
		return fp;
	}

	public static String export(DynamicObject object,boolean withRenfrence) {
		try (ByteArrayOutputStream output = new ByteArrayOutputStream();
				Writer writer = new OutputStreamWriter(output)) {
			List<DynamicObject> objs = new ArrayList<>();
			// With references, the referenced objects come first and the main object last, so they
			// are written before it.
			if(withRenfrence) { //是否有数据的联动导入
				List<DynamicObject> directObjList = loadRefrence(object);
				objs.addAll(directObjList);
				objs.add(object);
			}else {
				objs.add(object);
			}
			String mnumber = object.getString("number");//导出编号
			String mentitykey = object.getDynamicObjectType().getName();//导出主实体标识
			// Null objects are skipped, and a primary key already written is skipped too, so a
			// record reached through several fields appears once, at its first position.
			Set<String> addedId = new HashSet<>(objs.size());
			for (DynamicObject obj : objs) {
				if (null == obj) {
					continue;
				}
				if (!addedId.add(String.valueOf(obj.getPkValue()))) {
					continue;
				}
				List<Map<String, Object>> mapList = DynamicObjectUtil.serializeToMapWithOutDefaultValue(new DynamicObject[] { obj },
						obj.getDynamicObjectType());//obj为KEY的list
				DynamicObjectType dataEntityType = obj.getDynamicObjectType();

				String number = obj.getString("number");

				// The last argument is true for every object whose entity type differs from the
				// main object's, and false for the main object itself.
				PdsDtsSymbol pdsDtsSymbol = new PdsDtsSymbol(obj.getPkValue(),
						number, dataEntityType.getName(),
						dataEntityType.getDisplayName().getLocaleValue(),
						!mentitykey.equals(dataEntityType.getName()));
				String jsonStr = JSON.toJSONString(mapList);
				StringBuilder resultStrSb = new StringBuilder();
				resultStrSb.append(pdsDtsSymbol.toJson()).append("@PDS@").append(jsonStr);
				writer.write(resultStrSb.toString());
				// Character 10 is a newline, so each record ends its own line.
				writer.write(10);
				writer.flush();
			}
			byte[] bytes = output.toByteArray();
			String name = object.getString("name");
			try (InputStream input = new ByteArrayInputStream(bytes)) {
				StringBuilder fileNameSb = new StringBuilder();
				// Named <name>_<number>_<pk>.dts from the main object, and handed to the cache
				// with timeout 1800.
				fileNameSb.append(name)
						.append('_')
						.append(mnumber)
						.append('_')
						.append(object.getPkValue())
						.append(".dts");
				String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
						.saveAsUrl(fileNameSb.toString(), input, 1800);
				return url;
			}
		} catch (Exception e) {
			// Any failure, from serialization, writing or the cache, is rethrown as a
			// KDBizException that carries only the message text.
			throw new KDBizException("download file exception:" + e.getMessage());
		}
	}
	
	/**
	 * Starts the walk from the object's own entity, using that entity's two key sets and its
	 * top-level properties.
	 */
	public static List<DynamicObject> loadRefrence(DynamicObject object){
		String entityName = object.getDynamicObjectType().getName();
		Set<String> directEntityKeySet = getDirctEntityKey(entityName);
		Set<String> refrenceEntityKeySet = getRefrenceEntityKey(entityName);
		DataEntityPropertyCollection properties = (object.getDynamicObjectType()).getProperties();
		return loadRefrence(object,properties,directEntityKeySet,refrenceEntityKeySet);
	}

	/**
	 * 加载关联实体数据
	 * @param target 载体对象
	 * @param properties 属性列表
	 * @param directEntityKeySet 直接导出数据列表
	 * @param refrenceEntityKeySet 递归导出数据列表
	 */
	public static List<DynamicObject> loadRefrence(DynamicObject target, DataEntityPropertyCollection properties, Set<String> directEntityKeySet, Set<String> refrenceEntityKeySet) {

		List<DynamicObject> objsList = new ArrayList<>();

		//忽略字段
		Set<String> ignoreFields = getIgnoreFields();

		for (IDataEntityProperty property : properties) {
			//分录递归
			String name = property.getName();
			// Creator, modifier and multi-language text fields are dropped before any type check,
			// so they never pull in referenced records.
			if (ignoreFields.contains(name)) {
				continue;
			}
			if (property instanceof EntryProp || property instanceof SubEntryProp) {
				DynamicObjectCollection tarEntryList = target.getDynamicObjectCollection(property.getName());
				if (CollectionUtils.isEmpty(tarEntryList)) {
					continue;
				}
				DataEntityPropertyCollection entryProperties = null;
				// Properties are read from the first entry row and reused for the rest, and entry
				// rows keep the parent's key sets.
				boolean isFirst = true;
				for (DynamicObject tarEntry : tarEntryList) {
					if(isFirst)
					{
						isFirst=false;
						entryProperties = (tarEntry.getDataEntityType()).getProperties();
					}
					objsList.addAll(loadRefrence(tarEntry, entryProperties, directEntityKeySet,refrenceEntityKeySet));
				}
			} else if (property instanceof BasedataProp) {
				//基础资料递归
				DynamicObject proVal = target.getDynamicObject(property);
				if (null == proVal) {
					continue;
				}
				String entityKey = proVal.getDynamicObjectType().getName();
				// Only basedata whose type is in the direct set is reloaded in full by id. If the
				// type is also in the recursive set, the reloaded record is walked with its own
				// entity's key sets, and what it references goes in before it. For example, bill →
				// field of type A (A in both sets) → field of type B on A (B in A's direct set)
				// gives [B, A].
				if (directEntityKeySet.contains(entityKey)) {
					DynamicObject newObj = BusinessDataServiceHelper.loadSingle(proVal.getPkValue(), entityKey);//id,实体标识
					if (null != refrenceEntityKeySet && refrenceEntityKeySet.contains(entityKey)) {
						//递归
						Set<String> directEntityKeySet2 = getDirctEntityKey(entityKey);
						Set<String> refrenceEntityKeySet2 = getRefrenceEntityKey(entityKey);
						DataEntityPropertyCollection properties2 = (newObj.getDynamicObjectType()).getProperties();
						objsList.addAll(loadRefrence(newObj, properties2, directEntityKeySet2, refrenceEntityKeySet2));
					}
					objsList.add(newObj);
				}
			}
		}
		return objsList;
	}

	/**
	 * 获取直接导出数据列表
	 */
	public static Set<String> getDirctEntityKey(String entityName) {
		Set<String> directEntityKey = new HashSet<>(8);
		String extNumber = String.format("IDataImport-%s", entityName);
		DynamicObjectHandler handler = (DynamicObjectHandler) ExtPluginFactory.getInstance()
																			  .getExtPluginInstance(extNumber);
		// With no plugin registered for the entity, the default handler supplies the key set, and
		// the same fallback applies to the recursive set below.
		if (null == handler) {//没有就默认实现类
			handler = new PdsDynamicObjHandler();
		}
		directEntityKey = handler.getDirctEntityKey(entityName);
		return directEntityKey;
	}

	/**
	 * 获取递归导出数据列表
	 */
	public static Set<String> getRefrenceEntityKey(String entityName) {
		Set<String> refrenceEntityKey = new HashSet<>(8);
		String extNumber = String.format("IDataImport-%s", entityName);
		DynamicObjectHandler handler = (DynamicObjectHandler) ExtPluginFactory.getInstance()
																			  .getExtPluginInstance(extNumber);
		if (null == handler) {
			handler = new PdsDynamicObjHandler();
		}
		refrenceEntityKey = handler.loadRefrenceEntityKey(entityName);
		return refrenceEntityKey;
	}

	/**
	 * 忽略字段
	 */
	public static Set<String> getIgnoreFields() {
		// A new set is built on each call, so callers may change it without affecting later calls.
		Set<String> ignoreFields = new HashSet<>();
		ignoreFields.add("multilanguagetext");
		ignoreFields.add("creater");
		ignoreFields.add("creater_id");
		ignoreFields.add("creator");
		ignoreFields.add("creator_id");
		ignoreFields.add("modifier");
		ignoreFields.add("modifier_id");
		ignoreFields.add("lastupdateuser");
		return ignoreFields;
	}
}
