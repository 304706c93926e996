package com.torrerio.services;

/**
 * Receives the results of a service request on the thread that created the service.
 */
public interface ResponseCallback {
	void receiveResponse(FeatureSet featureSet);

	void requestFailed(String errorMsg);

	void requestSuccess();

	void dataServiceFinished(String msg);

	void addFeatureSuccess(int id);
}
