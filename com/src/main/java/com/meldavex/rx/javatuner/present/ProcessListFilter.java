package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.javatuner.model.ProcessListEntry;
import com.meldavex.rx.javatuner.model.ProcessTypeSelection;

/**
 * Accepts process-list entries according to the chosen ProcessTypeSelection. Application keeps
 * entries with a non-null application, and ServiceProcess keeps entries with a non-null service
 * process.
 */
public class ProcessListFilter implements Filter<ProcessListEntry> {
    private final ProcessTypeSelection processTypeSelection;

    public ProcessListFilter(ProcessTypeSelection processTypeSelection) {
        this.processTypeSelection = processTypeSelection;
    }

    @Override
    public boolean accept(ProcessListEntry value) {
        switch (processTypeSelection) {
            case Application:
                return value.getApplication() != null;

            case ServiceProcess:
                return value.getServiceProcess() != null;
        }

        // Reached only for a selection handled by neither case above.
        throw new IllegalArgumentException("Unexpected enum value: " + processTypeSelection);
    }
}
