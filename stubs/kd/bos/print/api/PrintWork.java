// Stand-in for the platform (kd.bos): a print job made of tasks.
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

public class PrintWork {

    private List<PrintTask> taskList = new ArrayList<>();

    public void setPrintLang(String printLang) {
    }

    public void setExpType(String expType) {
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }
}
