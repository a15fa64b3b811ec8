package kd.scm.pds.common.dataimport;

import kd.scm.pds.common.enums.ImportStatus;

/**
 * <p>导入响应</p>
 * <pre>
 * 包含导入的数据对象，以及导入的状态
 * </pre>
 */
public class ImportResponse {
	
	/**
	 * 导入状态
	 */
	private ImportStatus status;
	
	/**
	 * 消息
	 */
	private String message;
	
	/**
	 * 异常时的错误
	 */
	private Throwable err;
	
	/**
	 * 实体类型
	 */
	private String entityName;
	
	/**
	 * 实体标题
	 */
	private String entityTitle;
	
	/**
	 * 实体编码
	 */
	private String number;
	
	/**
	 * 实体内码
	 */
	private Object id;
	
	/**
	 * 详细的异常信息
	 */
	private StringBuilder detailMsg = new StringBuilder();
	
	/**
	 * Name, title, number and id stay null with this constructor.
	 */
	public ImportResponse(ImportStatus status) {
		this.status = status;
	}
	
	public ImportResponse(PdsDtsSymbol pdsDtsSymbol) {
		// A response built from a header defaults to SUCCESS.
		this(ImportStatus.SUCCESS, pdsDtsSymbol);
	}
	
	public ImportResponse(Throwable err, PdsDtsSymbol pdsDtsSymbol) {
		this(ImportStatus.FAILED, pdsDtsSymbol);
		// The message is empty rather than null, so with details getMessage returns "\n" followed
		// by the details.
		this.message = "";
		this.err = err;
	}
	
	public ImportResponse(ImportStatus status, PdsDtsSymbol pdsDtsSymbol) {
		this.status = status;
		this.entityName = pdsDtsSymbol.getEntityName();
		this.entityTitle = pdsDtsSymbol.getEntityTitle();
		this.id = pdsDtsSymbol.getId();
		this.number = pdsDtsSymbol.getNumber();
	}
	
	/**
	 * get entityName
	 *
	 * @return
	 */
	public String getEntityName() {
		return entityName;
	}
	
	/**
	 * get entityTitle
	 *
	 * @return
	 */
	public String getEntityTitle() {
		return entityTitle;
	}
	
	/**
	 * get id
	 *
	 * @return
	 */
	public Object getId() {
		return id;
	}
	
	/**
	 * get number
	 *
	 * @return
	 */
	public String getNumber() {
		return number;
	}
	
	/**
	 * get status
	 *
	 * @return
	 */
	public ImportStatus getStatus() {
		return status;
	}
	
	/**
	 * get message
	 *
	 * @return
	 */
	public String getMessage() {
		// The message and details are joined by a newline: message "a" with details "b" gives
		// "a\nb"; a null message gives just "b".
		if (detailMsg.length() > 0) {
			// 异常信息
			return null == message ? detailMsg.toString() : message + "\n" + detailMsg.toString();
		}
		
		return message;
	}
	
	/**
	 * get err
	 *
	 * @return
	 */
	public Throwable getErr() {
		return err;
	}
	
	/**
	 * set status
	 *
	 * @param status
	 */
	public void setStatus(ImportStatus status) {
		this.status = status;
	}
	
	/**
	 * set message
	 *
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * set err
	 *
	 * @param err
	 */
	public void setErr(Throwable err) {
		this.err = err;
	}
	
	/**
	 * set entityName
	 *
	 * @param entityName
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	/**
	 * set entityTitle
	 *
	 * @param entityTitle
	 */
	public void setEntityTitle(String entityTitle) {
		this.entityTitle = entityTitle;
	}
	
	/**
	 * set number
	 *
	 * @param number
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	
	/**
	 * set id
	 *
	 * @param id
	 */
	public void setId(Object id) {
		this.id = id;
	}
	
	/**
	 * add detailMessage
	 *
	 * @param info
	 */
	public void addDetailMessage(String info) {
		// Appended with no separator; callers add their own.
		this.detailMsg.append(info);
	}
	
}
