/*
 * Callback that gives a list of EstablishmentModel items plus an error message string.
 */
package com.belnovo.wait.listener;

import com.belnovo.wait.model.EstablishmentModel;

import java.util.List;

public interface EstablishmentListListener {
    void done(List<EstablishmentModel> establishmentModelList, String error);
}
