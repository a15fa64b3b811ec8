/*
 * Looks up the extension handlers for each step of the task flow: task creation from members,
 * references and scorers, verifier and handler lists for clarify, sign-in, notify, entrust, score
 * and terminate, and a general operation handler. Every method makes the same call on the
 * ExtPluginFactory singleton, keyed by the step interface's simple name and with no default class.
 * So, unlike PdsNoticeTplFactory, nothing standard is substituted when a step has no registered
 * plugins. The class holds no state; callers pick the list for their step and iterate it
 * themselves.
 */
package kd.scm.pds.common.mytask;

import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 我的任务事务处理器工厂
 * <p>
 * Each step's handlers are the plugins registered in pds_extplugin under the step interface's
 * simple name (e.g. "ISrcMyTaskClarifyHandler"), in their order. The lists are never null; the
 * handler objects are pooled and shared.
 */
public class SrcMyTaskFactory {

    /**
     * The key is the simple name only, so renaming the interface changes the registration key,
     * while moving it to another package does not.
     */
    public static List<ISrcMyTaskCreateByMember> getCreateByMemberInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskCreateByMember>getExtPluginInstancesSingle(ISrcMyTaskCreateByMember.class.getSimpleName(), null);
    }

    /**
     * Same lookup as the member variant; the explicit type witness only sets the list's element
     * type for the caller.
     */
    public static List<ISrcMyTaskCreateByReference> getCreateByReferenceInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskCreateByReference>getExtPluginInstancesSingle(ISrcMyTaskCreateByReference.class.getSimpleName(), null);
    }

    /**
     * Scorer-based creation handlers; an empty list means the step adds nothing.
     */
    public static List<ISrcMyTaskCreateByScorer> getCreateByScorerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskCreateByScorer>getExtPluginInstancesSingle(ISrcMyTaskCreateByScorer.class.getSimpleName(), null);
    }

    /**
     * A step's verifiers and handlers are separate registrations, so a step can have verifiers
     * without handlers or the reverse.
     */
    public static List<ISrcMyTaskClarifyVerifier> getClarifyVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskClarifyVerifier>getExtPluginInstancesSingle(ISrcMyTaskClarifyVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskClarifyHandler> getClarifyHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskClarifyHandler>getExtPluginInstancesSingle(ISrcMyTaskClarifyHandler.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskSigninVerifier> getSigninVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskSigninVerifier>getExtPluginInstancesSingle(ISrcMyTaskSigninVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskSigninHandler> getSigninHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskSigninHandler>getExtPluginInstancesSingle(ISrcMyTaskSigninHandler.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskNotifyVerifier> getNotifyVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskNotifyVerifier>getExtPluginInstancesSingle(ISrcMyTaskNotifyVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskNotifyHandler> getNotifyHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskNotifyHandler>getExtPluginInstancesSingle(ISrcMyTaskNotifyHandler.class.getSimpleName(), null);
    }

    /**
     * Entrust verifiers are read under "ISrcMyTaskEntrustVerifier"; the registered code must match
     * that text exactly.
     */
    public static List<ISrcMyTaskEntrustVerifier> getEntrustVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskEntrustVerifier>getExtPluginInstancesSingle(ISrcMyTaskEntrustVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskEntrustHandler> getEntrustHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskEntrustHandler>getExtPluginInstancesSingle(ISrcMyTaskEntrustHandler.class.getSimpleName(), null);
    }

    /**
     * The null second argument means no fallback class name is given to the factory.
     */
    public static List<ISrcMyTaskScoreVerifier> getScoreVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskScoreVerifier>getExtPluginInstancesSingle(ISrcMyTaskScoreVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskScoreHandler> getScoreHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskScoreHandler>getExtPluginInstancesSingle(ISrcMyTaskScoreHandler.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskTerminateVerifier> getTerminateVerifierInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskTerminateVerifier>getExtPluginInstancesSingle(ISrcMyTaskTerminateVerifier.class.getSimpleName(), null);
    }

    public static List<ISrcMyTaskTerminateHandler> getTerminateHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskTerminateHandler>getExtPluginInstancesSingle(ISrcMyTaskTerminateHandler.class.getSimpleName(), null);
    }

    /**
     * The only lookup in this class without a verifier counterpart; it is fetched like the others.
     */
    public static List<ISrcMyTaskOperationHandler> getOperationHandlerInstances() {
        return ExtPluginFactory.getInstance()
                .<ISrcMyTaskOperationHandler>getExtPluginInstancesSingle(ISrcMyTaskOperationHandler.class.getSimpleName(), null);
    }
}
