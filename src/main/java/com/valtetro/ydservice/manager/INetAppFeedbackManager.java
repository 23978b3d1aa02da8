/*
 * Declares feedback operations: uploading a single file and submitting a problem report with file
 * id lists, both answering through a UI callback.
 */
package com.valtetro.ydservice.manager;

import com.valtetro.ydservice.listener.OnUiCallBackListener;

import java.io.File;

public interface INetAppFeedbackManager {

	void uploadFeedbackFile(OnUiCallBackListener uiCallBackListener, int fileType, File file);

	void feedbackProblem(OnUiCallBackListener uiCallBackListener, String category, String content, String [] logFileIds, String mobile, String [] picFileIds, String router, String [] videoFileIds);
}
