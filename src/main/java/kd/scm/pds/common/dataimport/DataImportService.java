/*
 * Imports text lines, each a JSON header, then PdsDtsSymbol.SPLIT_TAG, then the data for one
 * record, and returns one response per line in input order. For each line, doImport checks for the
 * tag, parses the header, and compares it with the optional "entitykey" parameter. innerSaveObject
 * then either skips the record or converts and saves it through that entity's handler. A handler
 * comes from the extension plugin factory by entity name, with PdsDynamicObjHandler as the
 * fallback. Only after every line is processed are the saved objects grouped by entity, so each
 * handler's afterSave sees a whole batch.
 */
package kd.scm.pds.common.dataimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.dataimport.handler.PdsDynamicObjHandler;
import kd.scm.pds.common.enums.ImportMode;
import kd.scm.pds.common.enums.ImportStatus;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * <p>数据导入服务类</p>
 */
public class DataImportService {

    /**
     * 执行资源文件数据导入
     *
     * @param reader
     * @return
     * @throws IOException
     */
    public List<DataImportResponse> doImport(Reader reader, Map<String, Object> param) throws IOException {
        // All lines are read into memory first, so each physical line of the reader is one record.
        List<String> dts = readDts(reader);
        return doImport(dts, param);
    }

    /**
     * 执行资源文件数据导入
     *
     * @param dts
     * @param param
     * @return
     */
    public List<DataImportResponse> doImport(List<String> dts, Map<String, Object> param) {
        List<DataImportResponse> responses = new ArrayList<DataImportResponse>(dts.size());
        List<DynamicObject> successObjs = new ArrayList<DynamicObject>(dts.size());
        DataImportResponse response;
        for (String dt : dts) {
            // A line starts as SUCCESS; checkValid can only switch it to FAILED.
            response = new DataImportResponse(ImportStatus.SUCCESS);
            checkValid(response, dt);
            if (response.getStatus() == ImportStatus.FAILED) {
                // A failed line has no header to describe it, so the file name stands in as its
                // title; with a null param or no "fileName" key, String.valueOf yields the text
                // "null".
                response.setEntityTitle(String.valueOf(param == null ? null : param.get("fileName")));
                responses.add(response);
                continue;
            }

            // split takes a regex, but the tag has no metacharacters, so it splits literally;
            // split[0] is the header JSON and split[1] the data.
            String[] split = dt.split(PdsDtsSymbol.SPLIT_TAG);
            // The constructor is outside any try, so a malformed header throws out of doImport and
            // the lines after it are not processed.
            PdsDtsSymbol pdsDtsSymbol = new PdsDtsSymbol(split[0]);
            Object entityKey = param == null ? null : param.get("entitykey");
            // Ref lines skip the entity check, so they may name any entity.
            if (null != entityKey && !pdsDtsSymbol.isRef()) {
                if (!String.valueOf(entityKey).equals(pdsDtsSymbol.getEntityName())) {
                    response = new DataImportResponse(ImportStatus.FAILED, pdsDtsSymbol);
                    response.setMessage(ResManager.loadKDString("资源文件类型与导入的数据不匹配，请确认资源是否正确。",
                            "DataImportService_0", "scm-pds-common", new Object[0]));
                    responses.add(response);
                    continue;
                }
            }
            // An empty map replaces a null param so innerSaveObject and the handlers can call
            // param.get directly.
            response = innerSaveObject(successObjs, pdsDtsSymbol, split[1], param == null ?
                    Collections.emptyMap() : param);
            responses.add(response);
        }
        // The saved objects of each entity go to its handler's afterSave, in import order.
        Map<String, List<DynamicObject>> savedByEntity = successObjs.stream().collect(Collectors.groupingBy(
                obj -> obj.getDataEntityType().getName(), LinkedHashMap::new, Collectors.toList()));
        for (Map.Entry<String, List<DynamicObject>> saved : savedByEntity.entrySet()) {
            DynamicObjectHandler handler = getHandler(saved.getKey());
            // forEntity is called first so the handler knows which entity the batch belongs to;
            // failed and ignored lines never reach afterSave.
            handler.forEntity(saved.getKey());
            handler.afterSave(saved.getValue());
        }
        return responses;
    }

    /**
     * Only checks that the tag is present; whether the header is valid JSON is found out later,
     * when it is parsed.
     */
    private void checkValid(DataImportResponse response, String line) {
        if (!line.contains(PdsDtsSymbol.SPLIT_TAG)) {
            response.setMessage(ResManager
                    .loadKDString("传入的字符串不合法，未包含特殊分隔符", "DataImportService_1", "scm-pds-common", new Object[0]));
            response.setStatus(ImportStatus.FAILED);
        }
    }

    /**
     * 对单个对象进行操作
     */
    private DataImportResponse innerSaveObject(List<DynamicObject> successObjs, PdsDtsSymbol pdsDtsSymbol, String dataJsonStr,
                                               Map<String, Object> param) {
        // Decisions are taken in order: header mode IGNORED skips without a query; a ref whose id
        // already exists is skipped; an existing record is skipped when the param IMPORT_MODE is
        // "IGNORED"; otherwise the record is saved, as new exactly when its id is not found.
        if (ImportMode.IGNORED == pdsDtsSymbol.getImportMode()) {
            return new DataImportResponse(ImportStatus.IGNORED, pdsDtsSymbol);
        }
        boolean isExisted = isExisted(pdsDtsSymbol.getId(), pdsDtsSymbol.getEntityName());
        boolean ignoredRef = pdsDtsSymbol.isRef(); // 标记为引用且已存在的数据直接忽略
        if (ignoredRef && isExisted) {
            return new DataImportResponse(ImportStatus.IGNORED, pdsDtsSymbol);
        }

        try {
            DataImportResponse response = new DataImportResponse(ImportStatus.SUCCESS, pdsDtsSymbol);

            // The param is compared as a string with the enum name, so only the text "IGNORED"
            // matches; a header mode of OVERWRITE does not bypass this check.
            if (isExisted && ImportMode.IGNORED.name().equals(param.get("IMPORT_MODE"))) {
                response.setStatus(ImportStatus.IGNORED);
                return response;
            }

            DynamicObject obj = saveObject(response, dataJsonStr, isExisted, param);
            // A handler can mark the response FAILED through setResponse; the object is then left
            // out of successObjs and out of afterSave.
            if (response.getStatus() == ImportStatus.FAILED) {
                return response;
            }
            successObjs.add(obj);
            return response;
        } catch (Throwable e) {
            return new DataImportResponse(e, pdsDtsSymbol);
        }
    }

    private DynamicObject saveObject(DataImportResponse response, String dataStr, boolean isExisted,
                                     Map<String, Object> param) {
        // The response is handed over before conversion so the handler can change its status or
        // add detail messages during jsonToObject, beforeSave and save.
        DynamicObjectHandler handler = getHandler(response.getEntityName());
        handler.setResponse(response);
        DynamicObject object = handler.jsonToObject(dataStr);
        // beforeSave may return a different object; that returned object is the one saved and
        // collected for afterSave.
        DynamicObject target = handler.beforeSave(object, !isExisted, param, response.isRef());
        handler.save(target, !isExisted, param);
        return target;
    }

    private DynamicObjectHandler getHandler(String entityName) {
        // Looks up the extension registered as "IDataImport-" followed by the entity name.
        String extNumber = String.format("IDataImport-%s", entityName);
        DynamicObjectHandler handler = (DynamicObjectHandler) ExtPluginFactory.getInstance()
                .getExtPluginInstance(extNumber);
        if (null == handler) {
            handler = new PdsDynamicObjHandler();
        }
        return handler;
    }

    private boolean isExisted(Object id, String entityName) {
        // Existence is tested by primary key "id" on the entity named in the header.
        QFilter qFilter = new QFilter("id", "=", id);
        return QueryServiceHelper.exists(entityName, new QFilter[]{qFilter});
    }

    /**
     * readLine strips line terminators; the reader is not closed here, so the caller stays
     * responsible for it.
     */
    private List<String> readDts(Reader reader) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        List<String> dts = new ArrayList<String>(16);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            dts.add(line);
        }
        return dts;
    }
}
