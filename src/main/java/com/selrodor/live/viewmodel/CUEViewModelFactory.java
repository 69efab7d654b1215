/*
 * Builds only a CUEToneViewModel, giving it the data view model's application and the same CUE
 * data, so both models read one source.
 */
package com.selrodor.live.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the {@link CUEToneViewModel} that works from the given data view model's data.
 */
public class CUEViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    private final CUEDataViewModel dataViewModel;

    public CUEViewModelFactory(@NonNull CUEDataViewModel dataViewModel) {
        this.dataViewModel = dataViewModel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts CUEToneViewModel or any supertype of it, such as ViewModel. Any other requested
        // class, including a subclass, throws.
        if (!modelClass.isAssignableFrom(CUEToneViewModel.class)) {
            throw new IllegalArgumentException("Unknown view model " + modelClass);
        }
        final CUEToneViewModel viewModel = new CUEToneViewModel(dataViewModel.getApplication());
        viewModel.setDataSource(dataViewModel.getCueData());
        return (T) viewModel;
    }
}
