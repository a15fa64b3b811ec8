/*
 * Hosts child component forms inside a bill form, choosing them from the bill's template and
 * showing them in numbered tab pages or, for plain templates, numbered containers. When data is
 * bound or the template changes, it rebuilds the template's rows in "tplentry", hides every
 * component slot, then shows each listed component form in the next slot. The page cache links
 * each slot key, component page id and component key in both directions, and operation dispatch,
 * add/remove, tab restore and close checks all read these links. Before save, submit, unsubmit or
 * unaudit, a new parent is saved first, then the operation is passed to each hosted component view
 * in slot order, stopping at the first failure. A per-page counter in the application cache makes
 * listed operations wait until every shown component has loaded. Each entry point calls initParam
 * first, because the view, model and page cache fields come from the context.
 */
package kd.scm.pds.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.util.PdsBizNodeUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.pds.common.util.TemplateUtil;

import org.apache.commons.lang.StringUtils;

/**
 * @说明：组件模板服务默认实现类
 */
public class PdsCompTplServiceImpl implements IPdsCompTplService {

	 /**
	  * Set by initParam from the context. Every event entry point refreshes them before any helper
	  * runs, and the helpers read them without null checks.
	  */
	 IFormView view;
	 IDataModel model;
	 IPageCache pageCache;
	 
	 @Override
	 public void initParam(PdsCompTplContext context) {
		 view = context.getView();
		 model = context.getModel();
		 pageCache=context.getCache();
	 }
	 
	 public IFormView getView() {
		 return this.view;
	 }
	 
	 public IDataModel getModel() {
		return this.model;
	}

	public IPageCache getPageCache() {
		return pageCache;
	}

	/**
	 * Routes the parent's before-operation event by key. "refresh" remembers the active component
	 * so the reload can reselect it; "refreshcomp" rebuilds rows and components; "reloadcomp"
	 * re-shows components from the current rows. Any other key goes through the load gate and then
	 * doOperation, and a false result cancels the parent operation.
	 */
	@Override
	 public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
		// An earlier handler already cancelled the event, so neither components nor rows are
		// touched.
		if(evt.isCancel()) {
			return;
		}		
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		
		switch (operateKey) {
			case "refresh":
			    //刷新时，缓存当前页签
				cacheCurrentTabPage();
				break;
			case "refreshcomp":
				// Rows owned by this template are deleted before they are recreated, so repeated
				// refreshes do not pile up duplicate rows. The active tab is not cached here, so
				// the first shown component becomes active.
				DynamicObject template=model.getDataEntity().getDynamicObject("template");
				if(null!=template) {
					clearComponents();
					delTplentryData(template);
					createTplentryData(template);					
					loadComponents(template);
				}
				break;				
			case "reloadcomp":				
				reloadCompByTemplate();
				break;				
			default:
				//组件未加载完成时取消操作，加载完成后才执行组件的操作
				if(this.continueDoOpByLoadedComp(evt)) {
					// saveData runs before setParentId so a brand-new parent already has a primary
					// key when parentid is set and when doOperation writes it into the components.
					if ("save".equals(operateKey) || "submit".equals(operateKey)) {
						this.saveData();
						this.setParentId();
					}
					
					// doOperation returns true for keys it does not dispatch, so only a component
					// failure, a blocked submit or a default-value error cancels here.
					if(!doOperation(operateKey)) {
						evt.setCancel(true);
						return;
					}
				}
				break;
		}
		
		
	 }
	 
	 
	 /**
	  * 组件未加载完成时，取消操作并提示
	  * @param evt
	  * @return
	  */
	public boolean continueDoOpByLoadedComp(BeforeDoOperationEventArgs evt) {
		// If the gate is not passed, the event is cancelled and a notification is shown for 6000
		// ms; the caller then skips the save and dispatch steps.
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		
		if(!isLoadedComp(operateKey)) {
			evt.setCancel(true);		
			view.showSuccessNotification(ResManager.loadKDString("数据正在加载中，请稍候。", "PdsCompTplServiceImpl_0",
					"scm-pds-common", new Object[0]),6000);	
			return false;
		}
		
		return true;
	}
	 
	 /**
	  * Only these four keys are forwarded to components. "audit" is not among them, so doOperation
	  * returns at once for it unless a subclass overrides this method.
	  */
	 public boolean isDoOperation(String opKey) {
		 switch(opKey) {
		 	case "save":
		 	case "submit":
		 	case "unsubmit":
		 	case "unaudit":
		 		return true;
		 	default:
		 		return false;
		 }
	 }
	 
	 /**
	  * Caches the active component before hiding all slots so that loadComponents can reselect it.
	  * The "tplentry" rows are left as they are.
	  */
	 public void reloadCompByTemplate() {
			Object template = this.getModel().getValue("template");
			if(template != null){
				DynamicObject templateObj = (DynamicObject) template;
				cacheCurrentTabPage();
				clearComponents();
				loadComponents(templateObj);
			}
	 }
	 
	@Override
	public void afterBindData(PdsCompTplContext context) {
		initParam(context); 
	 }
	
	/**
	 * Runs after the parent operation. For save, submit, unsubmit, audit and unaudit it reloads
	 * every component so the components pick up the new parent state. When the submit-and-audit
	 * parameter is on, the submit step skips this and the reload happens in the "audit" case.
	 */
	@Override
	public void afterDoOperation(PdsCompTplContext context) {
		
		AfterDoOperationEventArgs afterDoOperationEvt = context.getAfterDoOperationEventArgs();
		this.initParam(context);
		String opKey = afterDoOperationEvt.getOperateKey();
		switch (opKey) {	
			case "save":
			case "submit":
			case "unsubmit":
			case "audit":
				//操作后刷新组件，提交并审核时的提交操作不刷新
				if(!(isSubmitAndAudit() && "submit".equals(opKey))) {
					this.reloadCompByTemplate();
				}
				break;
			case "unaudit":
				//反审核后，需要刷新组件
				this.reloadCompByTemplate();					
				break;
			case "querycompconfig":
				//查看下组件参数设置		
				quereyComconfig();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 查看组件配置参数
	 */
	public void quereyComconfig(){
		//若是平铺的组件，获取不到组件视图
		if(isPlain()) {
			// Plain containers are not tracked under the "tabap" tab control, so the current
			// component cannot be found this way.
			this.getView().showMessage(ResManager.loadKDString("组件平铺展示不支持查看。", "PdsCompTplServiceImpl_9",
					"scm-pds-common", new Object[0]));
			return;
		}
		//正常，获取tab
		Tab tab = this.getView().getControl("tabap");
		// The current tab key maps in the page cache to the page id stored by
		// cacheComponentPageId. A slot without a cached page id gives a null view here.
		String currentTab = tab.getCurrentTab();			
		String pageId = this.getPageCache().get(currentTab);
		BillView compView = (BillView)this.getView().getView(pageId);
		if(null == compView) {
			this.getView().showMessage(ResManager.loadKDString("组件未初始化完成。", "PdsCompTplServiceImpl_10",
				"scm-pds-common", new Object[0]));
			return;
		}
		
		// "comppageconfig" is read from the component's own model, and its primary key opens
		// "pds_compconfig" in view status in a new main tab.
		Object compConfig = compView.getModel().getValue("comppageconfig");
		if(null != compConfig) {
			DynamicObject compObj = (DynamicObject)compConfig;
			BillShowParameter param=BillFormUtil.assembleShowBillFormParam("pds_compconfig",ShowType.MainNewTabPage,OperationStatus.VIEW,PdsCommonUtils.object2Long(compObj.getPkValue()),null, null);
			this.getView().showForm(param);
		}else {
			this.getView().showMessage(ResManager.loadKDString("未找到配置。", "PdsCompTplServiceImpl_11",
					"scm-pds-common", new Object[0]));
		}				
	}

	/**
	 * In preview mode the preview template is loaded and the method returns, so normal loading and
	 * initCreatorInfo are skipped. Otherwise the bound template's components are shown, or all
	 * slots are hidden when no template is set.
	 */
	@Override
	public void beforeBindData(PdsCompTplContext context) {	
		initParam(context); 
		if(setPreViewTemplate()){
			return;
		}
		//加载动态模块组件
		Object template = this.getModel().getValue("template");
		if(template != null){
			DynamicObject templateObj = (DynamicObject) template;
			clearComponents();
			loadComponents(templateObj);
		}
		else {
			//若模板为空值时，清空当前组件
			clearComponents();
		}
		//若创建人为空，创建人、创建日期为当前用户和当前时间
		this.initCreatorInfo();	
	}

	@Override
	public void propertyChanged(PdsCompTplContext context) {
		this.initParam(context);

		// Only a change to "template" is handled. Only the first change row is read, which assumes
		// a header field with one change per event.
		PropertyChangedArgs e = context.getPropertyChangeArgs();
		//若变更属性为模板时，清空当前组件，重新加载组件
		if("template".equals(e.getProperty().getName())){
			
			ChangeData[] changeData = e.getChangeSet();
			Object oldVal = changeData[0].getOldValue();
			//删除旧模板归属的组件分录数据
			if(null!=oldVal&&oldVal instanceof DynamicObject) {
				// Rows belonging to the old template are removed first. Rows whose template is
				// empty are removed by the same call.
				this.delTplentryData((DynamicObject)oldVal);
			}
			Object newVal = changeData[0].getNewValue();
			if(null!=newVal&&newVal instanceof DynamicObject) {								
				DynamicObject template = (DynamicObject)newVal;
				clearComponents();
				//删除旧的,创建新的,避免越加越多组件
				delTplentryData(template);
				createTplentryData(template);				
				this.loadComponents(template);
			}else {//若没有选择值时，清空当前组件
				clearComponents();
			}
		}
	}	
	
	/**
	 * Page-cache key whose value is a component key, not a tab key. A reload gives components new
	 * page ids and can move them to other slots, so getCurrTabPageByCache maps the component key
	 * back to its current tab.
	 */
	private static String CURRENTTABPAGE="currenttabpage";
	
	/**
	 * 缓存当前的Tabpage
	 */
	public void cacheCurrentTabPage() {
		// Follows the chain tab key → page id → component key. If either link has left the page
		// cache, the previously remembered component stays in place.
		boolean isPalain = isPlain();
		//若非平铺，则记住当前活跃的Tab页
		if(!isPalain) {
			Tab tab = this.getView().getControl("tabap");
			String currTab = tab.getCurrentTab();
			IPageCache cache = this.getPageCache();
			String pageId = cache.get(currTab);
			//若组件相关缓存丢了，则不再更新缓存
			if(null!=pageId) {
				String compKey = cache.get(pageId);
				cache.put(CURRENTTABPAGE, compKey);
			}				
		}
	}
	
	public void initCreatorInfo() {
		DynamicObject obj = this.getModel().getDataEntity();
		DynamicObject creator = obj.getDynamicObject("creator");
		// Only an empty creator is filled, so reopening an existing bill keeps its original
		// creator and create time.
		if(null==creator) {
			this.getModel().setValue("creator", RequestContext.get().getCurrUserId());
			this.getModel().setValue("createtime", TimeServiceHelper.now());
		}
	}
	
	
	/**
	 * 隐藏页签
	 * @param tarKey
	 */
	public void hideTabPage(String tarKey) {
		hideContainer(tarKey);
	}
	
	/**
	 * 隐藏panel
	 * @param tarKey
	 */
	public void hideContainer(String tarKey) {
		// The loop runs getMaxComponentSize()+1 times, so by default it covers 21 keys, for
		// example "tabpageap0" to "tabpageap20". Only the slot → page id entries are removed from
		// the page cache; the compKey ↔ page id links stay until cacheComponentPageId or
		// removeComponent replaces them.
		List<String> removePageList = new ArrayList<>(8);			
		String[] tragetPageArr = new String[getMaxComponentSize()+1];
		
		IFormView view=getView();
		
		for (int i=0;i<=getMaxComponentSize();i++) {
			String targetPage = tarKey + i;
			tragetPageArr[i]=targetPage;
			removePageList.add(targetPage);
		}
		// With a non-negative maximum the loop adds at least one key, so this check always passes
		// in that case.
		if(removePageList.size()>0) {
			//批量隐藏
			view.setVisible(false, tragetPageArr);
			getPageCache().batchRemove(removePageList);			
		}
	}
	
	/**
	 * 以页签或平铺形式加载组件
	 * @param compTpl
	 */
	public void loadComponents(DynamicObject compTpl){
		//配置的模板不存在
		if(compTpl == null){
			this.getView().showTipNotification(ResManager.loadKDString("模板不存在。", "PdsCompTplServiceImpl_1","scm-pds-common", new Object[0]));
			return;
		}
			
		IFormView view=this.getView();
		
		// A plain template (showtype "2") uses "compcontainer" slots; any other template uses
		// "tabpageap" tab pages.
		boolean isPlain=isPlain();
		
		String tarContainerKey=getShowCompPanelKey(isPlain);
						
		//显示组件的容器
		if(isPlain) {
			//平铺时，隐藏页签面板
			view.setVisible(false,
					new String[] { "pl_componentinfo" });
		}else {
			// In tab mode the "pl_componentinfo" panel is expanded and shown; in plain mode it is
			// hidden, because the components sit in their own containers.
			Container container = this.getView().getControl("pl_componentinfo");
			container.setCollapse(false);
			view.setVisible(true,
					new String[] { "pl_componentinfo" });				
		}
		
		
		// The keys come from the current "tplentry" rows. The filtered set keeps row order and
		// drops repeats, so a component listed twice gets one slot.
		List<String> compKeyList = this.getShowCompKeyList();
		//获取构造好的组件列表，可被子类所修改
		Set<String> compKeySet = this.removeUnShowCompKey(compKeyList);
		//初始化参数
		int i = 0;	
		String compPageId;
		String currPage = null;
		int maxComponentSize=this.getMaxComponentSize();
		
		for (String compKey : compKeySet) {

			//容器标识加序号，超过最大可显示的组件数量不显示
			// Containers 0 to getMaxComponentSize()-1 are used (the ones the operations scan); the
			// remaining components are dropped and the return skips activating a tab.
			if(i>=maxComponentSize){
				// The message is filled with the limit, which is 20 by default. The 21st component
				// and any after it are not shown.
				view.showTipNotification(String.format(ResManager.loadKDString("显示组件最多为%1$s个。", "PdsCompTplServiceImpl_2", "scm-pds-common", new Object[0]),maxComponentSize));
				return;
			}
			String targetPage = tarContainerKey+i;
			compPageId=null;
			compPageId = this.showComponet(targetPage, compKey,isPlain);
			
			// A null page id leaves no cache links, so doOperation, removeComponent and
			// getCurrTabPageByCache treat that slot as empty.
			if (compPageId != null) {
				this.cacheComponentPageId(compKey, targetPage, compPageId);
				
				// Only slot 0 sets the default tab. If the first component returns no page id,
				// currPage stays null and no tab is activated, even when later components are
				// shown.
				if(i==0) {
					currPage=targetPage;
				}
			}
			
			// The counter advances even when a component fails to show, so that container index is
			// left empty.
			i++;
		}
		
		// A remembered component overrides the default. For example, a refresh taken while
		// component X was active reselects the tab where X was just placed, provided X was shown
		// again.
		if(null!=currPage&&!isPlain) {
			String cacheTabPage = this.getCurrTabPageByCache();
			if(null!=cacheTabPage) {
				currPage=cacheTabPage;
			}
			activeTab(currPage);
		}
		
	}
	
	/**
	 * 获取显示组件的panels的key
	 * @param isPlain
	 * @return
	 */
	public String getShowCompPanelKey(boolean isPlain) {
		String showCompPanelKey=null;
		
		if(isPlain){				
			showCompPanelKey="compcontainer";
		}else {	
			showCompPanelKey="tabpageap";
		}
		return showCompPanelKey;
	}
	
	/**
	 * 模板是否为平铺类型
	 * @return
	 */
	public boolean isPlain() {
		// With no template, or any showtype other than "2", components go into tab pages.
		boolean isPlain=false;
		DynamicObject template = this.getModel().getDataEntity().getDynamicObject("template");
		//模板为空，不是平铺
		if(null==template) {
			return false;
		}
		
		String showType = template.getString("showtype");
		if("2".equals(showType)){
			isPlain=true;			
		}
		
		return isPlain;
	}
	
	/**
     * 获取组件列表，可被子类所修改
	 */
	public List<String> getShowCompKeyList() {
		//刷新缓存
		this.getModel().updateCache();
		
		//获取分录最新数据
		DynamicObject obj=this.getModel().getDataEntity(true);
		
		List<String> compKeyList =TemplateUtil.getCompKeyListByTplEntry(obj);
		
		return compKeyList;
	}	
	
	/**
	 * 从构造的组件中过滤不需显示的组件
	 * @param compKeyList
	 * @return
	 */
	public Set<String> removeUnShowCompKey(List<String> compKeyList) {
		
		// Insertion order follows the row order, so slot numbers follow the template rows.
		// isLoadedComp applies the same filter, so the load gate checks exactly the components
		// that are shown.
		Set<String> showCompKeySet=new LinkedHashSet<>(16);
		for(String compKey:compKeyList) {
			
			if(!this.isShowComponent(compKey)) {
				//该组件不需要显示
				continue;
			}
			showCompKeySet.add(compKey);
		}
		
		return showCompKeySet;
	}
	
    /**
     * 是否组件需要展示
     * 子类可以通过覆盖该方法，对组件进行过滤
     * @param compKey
     * @return
     */
    public boolean isShowComponent(String compKey) {
    	// Default hook: every listed component is shown.
    	return true;
    }	
	
	/**
	 * 在容器中显示组件，表单id为组件业务对象的标识
	 * 若组件表单id不是组件业务对象标识，可以重写getLaylout()方法获取
	 * @param targetPage
	 * @param compKey
	 * @param isPlain
	 * @return
	 */
	public String showComponet(String targetPage,String compKey,boolean isPlain) {

		//标记组件未加载完成
		cacheUnLoadComp(compKey,1);
		
		// The component is first marked as unloaded (count 1). In this class the count goes back
		// to 0 only at the end of this method, and only when the new view already has its data
		// loaded.
		BillShowParameter bs = new BillShowParameter();
		// The form id is the layout resolved by getLaylout. When no layout is configured, it falls
		// back to the component key.
		bs.setFormId(this.getLaylout(compKey));
		bs.getOpenStyle().setShowType(ShowType.InContainer);
		bs.getOpenStyle().setTargetKey(targetPage);
		
		//设置参数
		Map<String,Object> params=this.getCompParams(compKey);
		bs.setCustomParams(params);
		
		//显示组件子面板
		IFormView view=this.getView();
		// The slot is made visible before the form is shown into it. Slots hidden by
		// clearComponents would otherwise stay hidden.
		view.setVisible(true, new String[] { targetPage });
		
		//设置页签标题		
		String compTitle=this.getShowCompTitle(compKey);
		// Plain containers get their title through control metadata "text"; tab pages get it
		// through setText. A control that is not found keeps its existing title.
		if(isPlain) {
			Container container=view.getControl(targetPage);
			if (container != null) {
				Map<String, Object> prop = new HashMap<>(1);
				prop.put("text", new LocaleString(compTitle));
				this.getView().updateControlMetadata(targetPage, prop);
			}
		}else {
			TabPage tabpage=view.getControl(targetPage);
			if (tabpage != null) {
				tabpage.setText(new LocaleString(compTitle));
			}			
		}
		
		//设置下状态
		this.setComponentStatus(bs);
		
		//通过组件的业务对象，设置组件的主键
		DynamicObject component=this.getComponentData(compKey);		
		// A stored component record for this parent opens that record. Without one, for example on
		// an unsaved parent, the component opens with no primary key.
		if(null!=component) {
			//加载组件主键
			bs.setPkId(component.getPkValue());
		}
		//显示组件
		view.showForm(bs);
		// The page id is read after showForm, which fills it in; it is the key that later links
		// the slot and the component.
		String pageId=bs.getPageId();
		
		// A hidden component is shown and then its slot is hidden again. Because it is never
		// rendered, its data is loaded through its controller, and the form action is sent so the
		// view state reaches the client.
		if(this.isHidenComp(compKey)){
			this.getView().setVisible(false, new String[] { targetPage });
			
			//隐藏的组件需手动加载数据
			IFormView subView = this.getView().getView(pageId);
			IFormController formController = subView.getService(IFormController.class);

			formController.loadData();
			this.getView().sendFormAction(subView);
		}			
		
		// A component whose view already holds its data is loaded (the load gate of isLoadedComp).
		IFormView compView = this.getView().getView(pageId);
		if (null != compView && compView.getModel().isDataLoaded()) {
			cacheUnLoadComp(compKey, 0);
		}
		return pageId;
	}

	/**
	 * Maps a component business-object number to a layout number. It is built on the first
	 * getLaylout call from that call's template and reused for later calls on this instance.
	 */
	private Map<String, String> layoutMap = null;
	/**
	 * 获取组件布局表单标识
	 * 基础信息配置的业务对象标识，和单据布局标识不一致时，可以重写
	 * @param compKey
	 * @return
	 */
	public String getLaylout(String compKey) {
		Object template = this.getModel().getValue("template");
		if (null == layoutMap) {
			layoutMap = new HashMap<>(4);
			if (template != null) {
				DynamicObject templateObj = (DynamicObject) template;
				// Loads the template by its primary key and type name so that the full
				// "layoutentry" collection is read.
				templateObj = BusinessDataServiceHelper.loadSingle(templateObj.getPkValue(),
						templateObj.getDynamicObjectType().getName());
				DynamicObjectCollection cols = templateObj.getDynamicObjectCollection("layoutentry");
				if (cols.size() > 0) {

					boolean isSup = isSup();
					// Suppliers get the "layoutsup" layout and everyone else gets "layoutpur", so
					// the same component can open a different form per user type.
					String layoutPro = isSup ? "layoutsup" : "layoutpur";

					for (DynamicObject col : cols) {
						String number = col.getString("layoutcomp.bizobject.number");

						layoutMap.put(number, col.getString(layoutPro + ".number"));
					}
				}

			}
		}

		// A blank or absent layout returns compKey itself as the form id.
		String layout = layoutMap.get(compKey);
		if (!StringUtils.isBlank(layout)) {
			return layout;
		}
		return compKey;		
	}
	
	/**
	 * 是否为供应商
	 * @return
	 */
	public boolean isSup() {
		boolean isSupplier=false;
		// Cases: a user type containing only "3" gives true; one containing both "3" and "1" gives
		// true only if PdsBizNodeUtils.isSupplierNode(entityKey) is true; a null type or one
		// without "3" gives false.
		String userType = RequestContext.get().getUserType();
		
		//用户类型包含供应商
		if (null != userType && userType.contains("3")) {
			isSupplier = true;
			
			String entityKey=this.getView().getEntityId();
			//同时为采购用户时，根据是否存在供应商节点判断
			if(userType.contains("1")) {
				boolean isExists = PdsBizNodeUtils.isSupplierNode(entityKey);
				if(!isExists) {
					isSupplier=false;
				}
			}				
		} 
		
		return isSupplier;
	}
	
	/**
	 * Maps a business-object number to whether the component is hidden, taken as the negation of
	 * "isshowcomp" in the template's "compentry". Like layoutMap, it is built once per instance on
	 * first use.
	 */
	private Map<String, Boolean> compHideMap = null;
	/**
	 * Bill-parameter key read by isSubmitAndAudit.
	 */
	public static final String SUBMITANDAUDIT="submitandaudit";
	/**
	 * 获取组件是否隐藏
	 * @param compKey
	 * @return
	 */
	public Boolean isHidenComp(String compKey) {
		Object template = this.getModel().getValue("template");
		if (null == compHideMap) {
			compHideMap = new HashMap<>(4);
			if (template != null) {
				DynamicObject templateObj = (DynamicObject) template;
				templateObj = BusinessDataServiceHelper.loadSingle(templateObj.getPkValue(),
						templateObj.getDynamicObjectType().getName());
				DynamicObjectCollection cols = templateObj.getDynamicObjectCollection("compentry");
				if (cols.size() > 0) {

					for (DynamicObject col : cols) {
						String number = col.getString("bizobject");

						compHideMap.put(number, !col.getBoolean("isshowcomp"));
					}
				}

			}
		}

		// Components with no "compentry" row are treated as visible.
		Boolean isHidecomp = compHideMap.get(compKey);
		if(null!=isHidecomp) {
			return isHidecomp;
		}	
		return false;		
	}
	
	/**
	 * 设置组件的状态
	 * 查看时组件为查看状态；编辑或新增时，根据单据状态决定组件状态
	 */
	public void setComponentStatus(BillShowParameter bs) {
		// Mapping: a parent in VIEW gives the component VIEW/VIEW. A parent in EDIT or ADDNEW uses
		// billstatus: SAVE gives EDIT/EDIT, SUBMIT gives SUBMIT with VIEW, AUDIT gives AUDIT with
		// VIEW, and anything else gives ADDNEW/ADDNEW. Any other parent status leaves bs
		// unchanged.
		OperationStatus opStatus=this.getView().getFormShowParameter().getStatus();
		//如果是查看时，传递查看状态
		if(OperationStatus.VIEW.name().equals(opStatus.name())) {
			bs.setBillStatus(BillOperationStatus.VIEW);
			bs.setStatus(OperationStatus.VIEW);
		}else if(OperationStatus.EDIT.name().equals(opStatus.name())||OperationStatus.ADDNEW.name().equals(opStatus.name())){
			
			String billStatus = this.getModel().getDataEntity().getString("billstatus");				
			if(BillStatusEnum.SAVE.getVal().equals(billStatus)) {
				bs.setBillStatus(BillOperationStatus.EDIT);
				bs.setStatus(OperationStatus.EDIT);
			}else if(BillStatusEnum.SUBMIT.getVal().equals(billStatus)) {
				bs.setBillStatus(BillOperationStatus.SUBMIT);
				bs.setStatus(OperationStatus.VIEW);
			}else if(BillStatusEnum.AUDIT.getVal().equals(billStatus)) {
				 bs.setBillStatus(BillOperationStatus.AUDIT);
				bs.setStatus(OperationStatus.VIEW);
			}else {
				bs.setBillStatus(BillOperationStatus.ADDNEW);
				bs.setStatus(OperationStatus.ADDNEW);
			}	
		}		
	}
	

	/**
	 * 获取组件显示标题
	 * @param compKey
	 * @return
	 */
	public String getShowCompTitle(String compKey) {
		String entityKey=this.getView().getEntityId();
		
		// Passes the registration record for this entity/component pair so PdsCommonUtils can
		// build the title from it.
		return PdsCommonUtils.getShowCompTitle(entityKey, compKey,this.getCompRegData(entityKey,compKey));
	}	
	
	/**
	 * 获取配置中心当前关联的组件
	 * @param compKey 业务对象标识
	 * @return
	 */
	public DynamicObject getCompRegData(String entityKey,String compKey) {				
		return PdsCommonUtils.getCompRegData(entityKey,compKey);
	}
	
	/**
	 * 获取业务对象表单绑定的组件数据
	 * 子类可以重写该方法自定义实现，也可以重写getCompQfilter方法
	 * @param compKey
	 * @return
	 */
	public DynamicObject getComponentData(String compKey) {
		// Only "id" is selected, because the result is used only for its primary key in
		// showComponet.
		String selectProperties="id";
		
		Object pkValue=this.getModel().getDataEntity().getPkValue();
		
		//单据未保存时，没有组件数据
		if(String.valueOf(pkValue).equals("0")) {
			return null;
		}
		
		String entityKey=this.getView().getEntityId();
		
		//获取组件数据的过滤条件
		QFilter filter=this.getCompQfilter(pkValue,entityKey,compKey);		
		
		//映射组件实体对象的数据
		return BusinessDataServiceHelper.loadSingle(compKey,selectProperties,new QFilter[] { filter });
	}
	
	/**
	 * 判断是否需要基于入口业务表单标识进行过滤
	 * @param entityKey
	 * @param compKey
	 * @return
	 */
	public boolean isNeedFilterEntityKey(String entityKey,String compKey) {
		// Default hook: the filter does not include the parent entity key.
		return false;
	}
	
	/**
	 * 获取组件的qfilter，子类可重写实现定制化
	 * @param pkValue
	 * @param entityKey
	 * @param compKey
	 * @return
	 */
	public QFilter getCompQfilter(Object pkValue,String entityKey,String compKey) {
		// Chooses the three-argument TemplateUtil filter only when isNeedFilterEntityKey allows
		// it; otherwise it filters by the parent id and component key. The result is logged before
		// it is returned.
		QFilter filter = null;
		
		boolean isNeddFilterEntityKey=this.isNeedFilterEntityKey(entityKey,compKey);
		if(isNeddFilterEntityKey) {
			filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), entityKey,compKey);
		}else {
			filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), compKey);
		}
		
		BizLog.log("###pdscomptplservice getComponetData filter:" + filter.toString());
		return filter;
	}	
	
	/**
	 * 获取组件的传递参数，子类可重写扩展
	 * @param compKey
	 * @return
	 */
	public Map<String,Object> getCompParams(String compKey) {
		// Passes "currDoOperationKey" when doOperation has cached a non-blank value. The value
		// stays in the page cache after doOperation ends, so a component reloaded afterwards also
		// receives the last dispatched key.
		Map<String,Object> params=new HashMap<>(1);
		String currDoOperationOpKey=this.getPageCache().get("currDoOperationKey");
		if(null!=currDoOperationOpKey&&currDoOperationOpKey.trim().length()>0) {
			params.put("currDoOperationKey", currDoOperationOpKey);
		}
		
		return params;
	}	
	
	/**
	 * 动态移除组件，隐藏组件所在的页签或容器，清除相关缓存
	 * 并激活前一个（index-1）的页签
	 * @param compKey
	 * @return
	 */
	public boolean removeComponent(String compKey) {
		IPageCache cache = getPageCache();
		// A component that was never cached, or was already removed, returns false without
		// touching any slot.
		String currPageId=cache.get(compKey);
		
		if(null==currPageId) {
			return false;
		}
		
		boolean isPlain=this.isPlain();
		String showCompPanelKey = getShowCompPanelKey(isPlain);
		// Looks for the slot whose page id matches. For example, a component found in "tabpageap2"
		// activates "tabpageap1" and then hides slot 2; a component in slot 0 activates nothing.
		for (int i=0;i<getMaxComponentSize();i++) {
			
			String targetPage = showCompPanelKey + i;
			String pageId = cache.get(targetPage);
			
			if (!currPageId.equals(pageId)) {
				continue;
			}
			
			if(i-1>=0) {
				activeTab(showCompPanelKey + (i-1));
			}
			
			getView().setVisible(false, new String[] { targetPage });
			// Removes all three links for this component. The reverse link page id → compKey
			// stays, because its key is the page id and only compKey is listed here.
			List<String> removeKeyList=new ArrayList<>(4);
			removeKeyList.add(targetPage);
			removeKeyList.add(compKey);
			removeKeyList.add(pageId);		
			cache.batchRemove(removeKeyList);				
			return true;
					
		}
		
		return false;
	}
	
	/**
	 * 动态添加组件，显示在第一个空闲的页签或容器上
	 * @param compKey
	 * @return
	 */
	public boolean addComponent(String compKey) {
		IPageCache cache = getPageCache();
		boolean isPlain=this.isPlain();
		String showCompPanelKey = getShowCompPanelKey(isPlain);
		// Uses the first slot that has no cached page id. It returns true once a free slot is
		// tried, even if showComponet gives no page id. It returns false only when all 20 slots
		// are taken, and it does not check whether compKey is already shown.
		for (int i=0;i<getMaxComponentSize();i++) {
			//只有还没展现的页签才可以设置
			String targetPage = showCompPanelKey+i;
			String compPageId = cache.get(targetPage);
			if(null==compPageId) {
				compPageId = this.showComponet(targetPage, compKey,isPlain);
				if (compPageId != null) {
					activeTab(targetPage);
					this.cacheComponentPageId(compKey, targetPage, compPageId);
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * 清空当前组件
	 */
	public void clearComponents(){
		// Both slot families are hidden whatever the current mode, since a template change can
		// switch between tab and plain display.
		this.hideTabPage("tabpageap");
		this.hideContainer("compcontainer");
	}

	public void delTplentryData(DynamicObject compTpl){
		// Indices are collected first and deleted in one call, so row positions do not shift
		// during the scan. For example, rows [A, empty, B, A] with compTpl A delete rows [0, 1,
		// 3].
		List<Integer> delRowIndex = new ArrayList<>();
		DynamicObjectCollection compEntryCols = this.getModel().getEntryEntity("tplentry");
		int rowCount = compEntryCols.getRowCount();
		for (int i = 0; i < rowCount; i++){
			DynamicObject col = compEntryCols.get(i);
			DynamicObject template = col.getDynamicObject("tmp_template");
			
			//分录模板为空，或者与传入的模板一致，那么删除之 
			if(null==template||template.getPkValue().toString().equals(compTpl.getPkValue().toString()))
			{
				delRowIndex.add(i);
			}
		}
		
		//要删除的行数组
		int[] delRows=new int[delRowIndex.size()];
		
		for(int i=0;i<delRowIndex.size();i++) {
			delRows[i]=delRowIndex.get(i).intValue();
		}
		
		this.getModel().deleteEntryRows("tplentry", delRows);
	}

	public void createTplentryData(DynamicObject compTpl){
		// The cast assumes the model is an AbstractFormDataModel; batchCreateNewEntryRow is only
		// available there.
		AbstractFormDataModel model=(AbstractFormDataModel)this.getModel();
		int i=0;
		//创建新行
		TableValueSetter ts = new TableValueSetter();
		// compTpl must carry its "compentry" collection. Each entry i becomes new row i, with the
		// template key plus its business object and component when those are present.
		DynamicObjectCollection compEntryCols = compTpl.getDynamicObjectCollection("compentry");
		for (DynamicObject col : compEntryCols){
			ts.set("tmp_template", compTpl.getPkValue(),i);
			
			String bizObj = col.getString("bizobject");
			if(null!=bizObj) {
				ts.set("tmp_bizobject", bizObj,i);
			}

			DynamicObject component = col.getDynamicObject("component");
			if(null!=component) {
				ts.set("tmp_component", component.getPkValue(),i);
			}			
			
			i++;
		}
		
		model.batchCreateNewEntryRow("tplentry", ts);
	}

	/**
	 * 业务操作
	 * @param opKey
	 * @return
	 */
	public boolean doOperation(String opKey) {
		//只有指定操作需要触发所有加载组件的操作
		if(!this.isDoOperation(opKey)) {
			// Keys outside isDoOperation are not sent to components, and the parent operation goes
			// ahead unchanged.
			return true;
		}
		
		//若组件存在失败的情况 
		boolean existsFailOperation = false;
		//操作成功的组件，循环结束后，再统一刷新
		Map<String,String> reloadCompMap=new HashMap<>(8);
		// realOpKey keeps the parent's key, while opKey can change per component to "donothing".
		String realOpKey=opKey;
		
		//缓存当前操作key，供组件参数使用
		this.getPageCache().put("currDoOperationKey", opKey);
		
		IFormView view=this.getView();
		
		boolean isPlain=this.isPlain();
		String showCompPanelKey=getShowCompPanelKey(isPlain);
		// Attached components are recognised by the entity id of their view, compared with this
		// list from TemplateUtil.
		List<String> attachCompKeyList=this.getAttachCompKeyList();
		// Gives the display name of the parent operation, used in the failure message.
		Map<String, String> operateMap = PdsMetadataUtil.getOpreateMap(this.getView().getEntityId());
		
		StringBuilder messageTipsSb=new StringBuilder();
		
		//是否提交且审核
		boolean isSubmitAndAudit=isSubmitAndAudit();
		
		// Scans slots in index order, so components run in the order they were placed. Empty slots
		// and closed views are skipped.
		for (int i=0;i<getMaxComponentSize();i++){
			
			String targetPage = showCompPanelKey + i;
			String pageId = getPageCache().get(targetPage);
			//容器没有组件，则跳过
			if (pageId == null) {
				continue;
			}
			
			BillView compView = (BillView)this.getView().getView(pageId);			
			//组件视图不存在，则跳过
			if(null==compView){
				continue;
			}
			String entityKey = compView.getEntityId();
			
			boolean isAttach = false;
			
			//是否为附属组件
			if(attachCompKeyList.contains(entityKey)){
				isAttach = true;
			}
			//每个组件都从单据的操作key开始
			opKey=realOpKey;
			String opName = operateMap.get(opKey);
			
			// On submit, the change check applies only when the isDataChangedNeedSave hook allows
			// it (false by default). Every component reaching this point is then set to SUBMIT,
			// even one later skipped.
			if("submit".equals(opKey)){
				//提交时，判断组件是否需要先保存
				if(this.isDataChangedNeedSave(opKey, compView)){
					if(compView.getModel().getDataChanged()){
						String name = this.getShowCompTitle(entityKey);
						view.showMessage(String.format(ResManager.loadKDString("%1$s内容已改变，请先保存，再提交。", "PdsCompTplServiceImpl_3", "scm-pds-common", new Object[0]),name), MessageTypes.Default,null);
						this.activeTab(targetPage);
						// Returning here skips refreshComponetByDoOp, so components already
						// processed in this loop are not reloaded.
						return false;
					}
				}
				compView.setBillStatus(BillOperationStatus.SUBMIT);
			}

			//是否执行组件操作
			boolean isDoCompOperation = this.isDoCompOperation(opKey, entityKey, isAttach);
			
			//是否只校验组件数据
			boolean onlyValidData = false;
			// Default outcomes: a non-attached component runs the parent key with default values
			// written; an attached component on submit runs submit in validation-only mode; an
			// attached component on any other key runs "donothing". A subclass returning false
			// from isDonothingOperation skips the component.
			if(!isDoCompOperation) {
				onlyValidData=this.onlyValidDataByDoOp(opKey,entityKey,isAttach);
				
				//不校验时，执行donothing操作或跳过
				if(!onlyValidData) {
					boolean doDonothing=this.isDonothingOperation(opKey, entityKey, isAttach);
					if(doDonothing) {
						opKey="donothing";
					}else {
						continue;
					}
				}				
			}else {
				// Any key other than "audit" puts the component in EDIT and writes the parent
				// links. A failure there aborts the whole dispatch with no message to the user.
				switch(realOpKey) {
					case "audit":
						break;
					default://其他操作设置组件为编辑状态并设置默认值
						opKey=realOpKey;
						compView.setBillStatus(BillOperationStatus.EDIT);
						//设置默认值
						boolean isSuccess=this.setCompDefaultVal(compView,entityKey);
						if(!isSuccess) {
							return false;
						}
						break;
				}
			}

			//组件没有该操作时，设置该组件操作为donothing
			Map<String, String> compOperateMap = PdsMetadataUtil.getOpreateMap(entityKey);
			// The key is checked against the component's own operations. For example, "unaudit"
			// sent to a component entity without an "unaudit" operation becomes "donothing".
			if(null==compOperateMap.get(opKey)) {
				opKey="donothing";
			}
			
			// Options passed to the component: the parent key, the validation-only flag,
			// non-strict mode, the rights flag, and "WF" false. The setOperationOption hook can
			// then add entries per component.
			OperateOption option = OperateOption.create();	
			//透传单据的操作key			
			option.setVariableValue("currDoOperationKey", realOpKey);
			option.setVariableValue("component_onlyvaliddata", String.valueOf(onlyValidData));
			option.setVariableValue("isStrict", String.valueOf(false));
			option.setVariableValue("ishasright", String.valueOf(true));
			//不走流程任务
			option.setVariableValue("WF", String.valueOf(false));
			//自定义信息
			setOperationOption(option, entityKey, opKey);
			
			OperationResult compOpResult = compView.invokeOperation(opKey, option);
			
			if (!compOpResult.isSuccess()){
				StringBuilder errorMsg = new StringBuilder();
				// Each error or validation message is followed by a newline. The overall message
				// is used only when there are no detailed errors.
				compOpResult.getAllErrorOrValidateInfo().forEach(error -> errorMsg.append(error.getMessage()).append('\n'));
				String message = compOpResult.getMessage();
				//没有错误明细时，使用操作消息
				if(null!=message&&errorMsg.length()==0) {
					errorMsg.append(message).append('\n');
				}				
							
				//只校验数据且组件要求取消操作时，不视为失败
				if(onlyValidData&&"pdsCompTplServiceImpl_operationNeedCancel\n".equals(errorMsg.toString())) {
					continue;
				}
				
				// The first failing component shows its title and the operation name, becomes the
				// active tab and has its loading mask removed. The loop then stops, so later slots
				// are not run.
				existsFailOperation = true;
				
				String name = this.getShowCompTitle(entityKey);								
				view.showMessage(String.format(ResManager.loadKDString("%1$s内容%2$s失败。", "PdsCompTplServiceImpl_5", "scm-pds-common", new Object[0]), name,opName), errorMsg.toString(), MessageTypes.Default);
				this.activeTab(targetPage);
				compView.hideLoading();
				break;
			}else {
				// Successful components are recorded for a reload that happens only if a later one
				// fails. Entries are keyed by entity id, so two slots showing the same entity keep
				// only the last slot.
				boolean isReloadComp=true;
				
				//若是提交且审核，审核操作的组件无须再重新加载
				if(isSubmitAndAudit&&"audit".equals(realOpKey)) {
					isReloadComp=false;
				}
				
				if(isReloadComp) {
					reloadCompMap.put(entityKey, targetPage);
				}
				
				String message = compOpResult.getMessage();
				// Success messages build up as "title:\n message\n" and are shown together after
				// the loop. sendFormAction pushes the component view's updates.
				if(null!=message) {
					
					String name = this.getShowCompTitle(entityKey);
					
					messageTipsSb.append(name).append(":\n");
					messageTipsSb.append(message).append('\n');
					view.sendFormAction(compView);
				}
			}
		}
		
		//刷新组件
		this.refreshComponetByDoOp(reloadCompMap,realOpKey,existsFailOperation,isPlain);			
		
		// 有一个操作失败，则返回失败
		if (existsFailOperation) {
			return false;
		}
		
		// The collected success messages are shown only when no component failed.
		if(messageTipsSb.length()>0) {
			view.showMessage(ResManager.loadKDString("消息提示", "PdsCompTplServiceImpl_6","scm-pds-common", new Object[0]),messageTipsSb.toString(), MessageTypes.Default);
		}
		
		return true;
	}
	
	/**
	 * 存在操作失败时，重新加载已操作成功的组件
	 * @param reloadCompMap
	 * @param opKey
	 * @param existsFailOperation
	 * @param isPlain
	 */
	public void refreshComponetByDoOp(Map<String,String> reloadCompMap,String opKey,boolean existsFailOperation,boolean isPlain) {
		// After a failure, components that already succeeded are shown again in their same slots
		// so they reflect their stored state. On full success nothing is reloaded here, and
		// afterDoOperation's reloadCompByTemplate does it instead.
		if (existsFailOperation) {
			for(Map.Entry<String, String> reloadCompEntry:reloadCompMap.entrySet()) {
				reloadComponent(reloadCompEntry.getValue(),reloadCompEntry.getKey(),isPlain);
			}
		}		
	}
	
	/**
	 * 判断组件是否只校验数据，子类可重写实现
	 * @param operateKey
	 * @param entityKey
	 * @param isAttach
	 * @return
	 */
	public boolean onlyValidDataByDoOp(String operateKey, String entityKey, boolean isAttach) {
		// Default rule: only attached components, and only on submit, are validated without
		// running the real operation.
		if(isAttach){
			//附属组件提交时，只校验数据
			if("submit".equals(operateKey)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置组件的默认值：父单据id、组件标识、父单据标识
	 * @param compView
	 */
	private boolean setCompDefaultVal(IFormView compView,String entityKey) {		
			try {
				IDataModel compModel = compView.getModel();
				
				// The flag is reset first, and then parentid, entitykey and the parent's entity id
				// are written. On save and submit the parent primary key comes from saveData.
				compModel.setDataChanged(false);
				compModel.setValue("parentid", this.getModel().getDataEntity().getPkValue());
				compModel.setValue("entitykey",entityKey);
				
				compModel.setValue("pentitykey",this.view.getEntityId());
				return true;
			}catch(Exception e) {
				// Any exception is logged and returns false, which makes doOperation return false
				// and cancels the parent operation without a message.
				BizLog.log(String.format(ResManager.loadKDString("寻源项目组件有问题，原因：%1$s", "PdsCompTplServiceImpl_7", "scm-pds-common", new Object[0]),e.getMessage()));
				return false;	
			}
	}	
	
	@Deprecated
	public boolean doSaveOperation(String opKey) {
		// Kept as an alias; it behaves exactly like doOperation.
		return this.doOperation(opKey);
	}
	
	/**
	 * 提交时，组件数据有变更是否需要先保存
	 * 默认为false，子类可自行覆盖逻辑
	 * @param operate
	 * @param compView
	 * @return
	 */
	public boolean isDataChangedNeedSave(String operate ,IFormView compView){
		// Default hook: submit never waits for unsaved component edits.
		return false;
	}
	
	/**
	 * 是否执行组件操作，附属组件不执行
	 * @param operateKey
	 * @param entityKey
	 * @param isAttach
	 * @return
	 */
	public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
		// Attached components never run the parent's operation by default; doOperation then asks
		// onlyValidDataByDoOp and isDonothingOperation.
		if(isAttach){
			return false;
		}
		
		return true;
	}
	
	/**
	 * 用于子类重写，规避不需要操作的组件操作行为
	 * @param operateKey
	 * @param entityKey
	 * @param isAttach
	 * @return
	 */
	public boolean isDonothingOperation(String operateKey, String entityKey, boolean isAttach) {
		// Default hook: a component that is neither run nor validated receives "donothing" and is
		// not skipped.
		return true;
	}
	
	public List<String> getAttachCompKeyList(){
		DynamicObject obj=this.getModel().getDataEntity(true);
		// The true flag asks TemplateUtil for the attached subset of the "tplentry" component
		// keys.
		return TemplateUtil.getCompKeyListByTplEntry(obj,true);
	}
	
	public void activeTab(String targetPage) {
		// Always uses the "tabap" tab control, including when it is called with a plain container
		// key.
		Tab tab = this.getView().getControl("tabap");
		tab.activeTab(targetPage); 
	}
	
	/**
	 * 重新加载组件
	 * @param targetPage
	 * @param compKey
	 */
	public void reloadComponent(String targetPage,String compKey,boolean isPlain) {
		// The component is shown again in the same slot. cacheComponentPageId then drops the stale
		// reverse link for its old page id.
		String compPageId = this.showComponet(targetPage, compKey,isPlain);
		this.cacheComponentPageId(compKey, targetPage, compPageId);
	}
	
	/**
	 * 缓存容器标识、组件业务key与组件pageid的相互关系
	 * @param compKey
	 * @param targetPage
	 * @param compPageId
	 */
	private void cacheComponentPageId(String compKey,String targetPage,String compPageId) {
		// Example: component X previously on page p1 is re-shown as p2 in "tabpageap1". The code
		// removes p1, then stores tabpageap1→p2, X→p2 and p2→X. A null page id changes nothing.
		IPageCache cache=this.getPageCache();
		
		if (compPageId != null) {
			String srcPageId = cache.get(compKey);
			if (null != srcPageId) {
				// 保存新的，删除旧的
				cache.remove(srcPageId);
			}
			cache.put(targetPage, compPageId);
			cache.put(compKey, compPageId);
			cache.put(compPageId, compKey);
		}
	}

	private String getCurrTabPageByCache() {
		IPageCache cache=this.getPageCache();
		// Resolves the remembered component key to its current page id, then searches "tabpageap0"
		// to "tabpageap19" for that id. It returns null if the component has no cached page id or
		// is in no tab slot.
		String compKey = cache.get(CURRENTTABPAGE);
		if(null != compKey) {
			String currPageId = cache.get(compKey);
			
			if(null==currPageId) {
				return null;
			}	
			
			int maxComponentSize=this.getMaxComponentSize();
			for (int i = 0; i < maxComponentSize; i++) {
				
				String currTargetPage = "tabpageap"+ i;
				String pageId = cache.get(currTargetPage);

				if (currPageId.equals(pageId)) {
					return currTargetPage;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 获取组件最大可显示数量，默认20个
	 * @return
	 */
	public int getMaxComponentSize() {
		// Shared slot limit for loading, dispatch, add/remove and close checks. hideContainer
		// clears one index beyond it.
		return 20;
	}
	
	public void cacheUnLoadComp(String compKey,int count) {
		// The counter lives in the shared "pds" application cache, not the page cache, so the key
		// includes this view's page id. The value is "1" while loading and "0" once loaded.
		this.getCache().put(getCacheKey(compKey), String.valueOf(count));
	}
	
	public String getCacheKey(String compKey) {
		//每个页面都有唯一的缓存
		String currPageId=this.getView().getPageId();
		// For example, page id "abc" and component "pds_x" give the key
		// "abc_pds_x_unloadcompcount".
		return new StringBuilder().append(currPageId).append("_").append(compKey).append("_").append("unloadcompcount").toString();
	}
	
	/**
	 * 判断组件是否都加载完成
	 * @param opKey
	 * @return
	 */
	public boolean isLoadedComp(String opKey) {
		//需要组件都加载完成的操作
		Set<String> opkeySet = this.getLoadedCompOpkeySet();

		// Only keys from getLoadedCompOpkeySet are gated; all other keys pass straight away.
		if(opkeySet.contains(opKey)) {
			List<String> compKeyList=this.getShowCompKeyList();
			//获取构造好的组件列表，可被子类所修改
			Set<String> compKeySet = this.removeUnShowCompKey(compKeyList);
			
			for(String compKey : compKeySet) {
				String unloadComp_count=getUnloadCompByCache(compKey);
				
				// A component with no counter has never been shown in this view, so it does not
				// block.
				if(null!=unloadComp_count) {
					// A count of 1 means showComponet never saw its data loaded, so the operation
					// must wait.
					Integer compCount = Integer.parseInt(unloadComp_count);
					
					//还有组件未加载完
					if(compCount>0) {				
						return false;
					}
					
					//组件加载完成才有数据对象
					String pageId = getPageCache().get(compKey);
					
					// Even at count 0, the component's view must still exist in the session and
					// return a data entity. A null page id, an absent view or any exception blocks
					// the operation.
					IFormView compView=SessionManager.getCurrent().getView(pageId);
					 
					try {
						if(null==compView||null==compView.getModel().getDataEntity(true)) {
							return false;
						}
					}catch (Exception e) {
						//有异常的话，还是返回false
						return false;
					}
				}
			}
		}		
		return true;
	}
	
	/**
	 * 从缓存中获取组件未加载的数量
	 * @param compKey
	 * @return
	 */
	private String getUnloadCompByCache(String compKey) {
		return this.getCache().get(getCacheKey(compKey), String.class); 
	}

	/**
	 * 获取需要判断组件加载完成的操作key集合
	 * @return
	 */
	private Set<String> getLoadedCompOpkeySet(){
		// A fresh set, so "audit" is gated only when submit-and-audit is off; the remove call has
		// nothing to remove. "querycompconfig" is gated because it reads the current component's
		// model.
		Set<String> opkeySet=new HashSet<>(8);		
		//内置保存、提交、审核相关操作
		opkeySet.add("save");
		opkeySet.add("submit");
		opkeySet.add("unsubmit");
		if(this.isSubmitAndAudit()) {
			opkeySet.remove("audit");
		}else {
			opkeySet.add("audit");
		}
		opkeySet.add("unaudit");
		opkeySet.add("querycompconfig");
		
		//子类可扩展的操作类型
		Set<String> customerOpkeySet=new HashSet<>(8);		
		this.addCustomerIsLoadedOpKey(customerOpkeySet);		
		opkeySet.addAll(customerOpkeySet);
		
		return opkeySet;
	}
	
	/**
	 * Hook for subclasses to add more keys that must wait for loaded components.
	 */
	public void addCustomerIsLoadedOpKey(Set<String> customerOpkeySet) {}
	
	public void saveData(){
		DynamicObject obj = this.getModel().getDataEntity(true);
		// Only a new parent (id 0) is saved here, so it has a primary key before setParentId and
		// the component dispatch. An existing parent is left to the save operation itself.
		if (0 == obj.getLong("id")) {
			SaveServiceHelper.save(new DynamicObject[] { obj });
		}
	}

	/**
	 * 设置parentid
	 */
	public void setParentId(){
		DynamicObject obj = this.getModel().getDataEntity();
		// The parent points to itself as parentid. A "src_project" bill also gets its own primary
		// key in "projectf7".
		obj.set("parentid", obj.getPkValue());
		
		//项目单据同时设置projectf7
		if(Objects.equals("src_project", this.getView().getEntityId())) {
			obj.set("projectf7", obj.getPkValue());
		}
	}
	
	/**
	 * 子类可以覆盖，定制化操作参数
	 * @param option
	 */
	public void setOperationOption(OperateOption option,String comKey,String opKey) {}
	
	/**
	 * 获取组件的缓存
	 * @return
	 */
	public IAppCache getCache() {
		// Shared application cache region "pds"; getCacheKey adds the page id to keep pages apart.
		return AppCache.get("pds");
	}
	
	/**
	 * 获取单据是否提交且审核
	 * @return
	 */
	public boolean isSubmitAndAudit() {
		
		// Only a Boolean true counts. A null or any non-Boolean value from the bill parameter
		// gives false.
		Object submitAndAudit=SystemParamServiceHelper.getBillParameter(this.getView().getEntityId(), SUBMITANDAUDIT);
		if(submitAndAudit instanceof Boolean&&(Boolean)submitAndAudit) {
			return true;
		}
		
		return false;
	}
	
	/**
	 *当为演示页面时，只展示所选模版      模版id参数：preview_templateid
	 * @return
	 */
	public boolean setPreViewTemplate(){
		//演示模板页面加载
		Object templateId = PdsCommonUtils.getCustomParamValue(this.view, "preview_templateid");
		// Preview runs only when the custom parameter "preview_templateid" is present. Setting
		// billstatus to audit makes setComponentStatus open components in AUDIT/VIEW for an edit
		// or new parent. Resetting the changed flag stops these values from counting as user
		// edits.
		if(null!=templateId) {
			this.model.setValue("billstatus", BillStatusEnum.AUDIT.getVal());
			this.model.setValue("template",templateId);
			this.model.setDataChanged(false);	//数据未发生变化
			DynamicObject templateObj = (DynamicObject)model.getValue("template");
			this.clearComponents();
			loadComponents(templateObj);
			//隐藏所有业务按钮
			Map<String, String> buttonMap = (Map) PdsMetadataUtil.getButtonMap(this.view.getEntityId()).get("businessop");
			if(buttonMap.size()>0){
				String[] buttonKeyArr = new String[buttonMap.size()];
				int index=0;
				for(String key:buttonMap.keySet()){
					buttonKeyArr[index]=key;
					index++;
				}
				this.view.setVisible(false, buttonKeyArr);
			}
				
			//显示的按钮
			this.view.setVisible(true, "bar_close","bar_exit");
			return true;
		}
		return false;
	}

	@Override
	public void beforeClose(PdsCompTplContext context) {
		initParam(context); 
		// Only bills still in SAVE status are checked; submitted or audited bills close without a
		// prompt.
		String billStatus = this.getModel().getDataEntity().getString("billstatus");
		
		//非暂存状态不处理
		if(!BillStatusEnum.SAVE.getVal().equals(billStatus)) {
			return;
		}
		
		boolean isPlain=this.isPlain();
		StringBuilder msgSb=new StringBuilder();
		
		// The parent's own change description comes first; then each component's description
		// follows on its own line as "title->description".
		boolean dataChanged = this.getModel().getDataChanged();
		if(dataChanged) {
			String changeDesc = this.getModel().getChangeDesc();
			if(!StringUtils.isEmpty(changeDesc)) {
				msgSb.append(changeDesc);
			}
		}
		
		String showCompPanelKey = getShowCompPanelKey(isPlain);
		
		for (int i=0;i<getMaxComponentSize();i++){
			String targetPage = showCompPanelKey + i;
			String pageId = this.getPageCache().get(targetPage);
			if (pageId == null) {
				continue;
			}

			BillView compView = (BillView)this.getView().getView(pageId);
			if(null==compView){
				continue;
			}

			String entityKey = compView.getEntityId();

			//是否检查组件的数据变更，默认true，子类可重写
			if(isValidDataChanged(entityKey)){
				//组件数据发生变化
				String changeDesc = this.getChangeDesc(compView);

				if(!StringUtils.isEmpty(changeDesc)) {
					if(msgSb.length()>0) {
						msgSb.append("\n");
					}
					
					String name = this.getShowCompTitle(entityKey);
					
					msgSb.append(name).append("->").append(changeDesc);
				}
			}			
		}

		// Any collected change cancels the close and asks for confirmation. The answer comes back
		// under the callback key "pdsCompDataChangeCallBackKey".
		if(msgSb.length()>0) {
			context.getBeforeCloseEvent().setCancel(true);	
			this.view.showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\n若不保存，将丢失这些更改。", "PdsCompTplServiceImpl_8", "scm-pds-common", new Object[0]),msgSb.toString(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("pdsCompDataChangeCallBackKey"));
		}
	}

	public String getChangeDesc(BillView compView) {
		String  changeDesc="";
		
		// Returns an empty string unless the component has loaded its data and that data has
		// changed, so unloaded components never trigger the close prompt.
		if(compView.getModel().isDataLoaded()&&compView.getModel().getDataChanged()) {
			changeDesc = compView.getModel().getChangeDesc();
		}
		
		return changeDesc;
	}

	public boolean isValidDataChanged(String entityKey) {
		// Default hook: every component's changes are checked on close.
		return true;
	}
}
