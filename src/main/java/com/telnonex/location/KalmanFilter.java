/*
 * Implements a linear Kalman filter over a state of fixed dimension. Callers may seed state and
 * covariance with setState; otherwise a Matrix.vector and an identity covariance are created on
 * first use. predict projects both forward with a transition and process noise, and correct blends
 * a measurement into that prediction. correct reads the prediction stored by the last predict, so
 * each correct must follow a predict.
 */
package com.telnonex.location;

import com.telnonex.support.Matrix;

class KalmanFilter {
    private final int dimension;
    private Matrix predictedState;
    private Matrix predictedCovariance;
    private Matrix state;
    private Matrix covariance;
    private boolean initialized;
    private final Matrix identity;

    KalmanFilter(int dimension) {
        this.dimension = dimension;
        initialized = false;
        identity = Matrix.identity(dimension);
    }

    void setState(Matrix initialState, Matrix initialCovariance) {
        if(state == null) {
            state = Matrix.vector(dimension);
        }

        if(covariance == null) {
            covariance = Matrix.identity(dimension);
        }

        state.assignFrom(initialState);
        covariance.assignFrom(initialCovariance);
        initialized = true;
    }

    void initializeIfNeeded() {
        if(!initialized) {
            state = Matrix.vector(dimension);
            covariance = Matrix.identity(dimension);
            initialized = true;
        }
    }

    Matrix predict(Matrix transition, Matrix processNoise) {
        if(!initialized) {
            initializeIfNeeded();
        }

        // The prediction goes both into the predicted fields and into state, so getState after
        // predict already returns it.
        predictedState = transition.multiply(state);
        predictedCovariance = transition.multiply(covariance).multiply(transition.transpose()).add(processNoise);
        state.assignFrom(predictedState);
        covariance.assignFrom(predictedCovariance);
        return predictedState;
    }

    Matrix correct(Matrix measurement, Matrix stateProjection, Matrix noiseCovariance) {
        if(!initialized) {
            initializeIfNeeded();
        }

        // The residual is weighed by a gain built from the predicted covariance and the innovation
        // covariance, which must be invertible.
        Matrix residual = measurement.subtract(stateProjection.multiply(predictedState));
        Matrix projectionT = stateProjection.transpose();
        Matrix innovationCov = stateProjection.multiply(predictedCovariance).multiply(projectionT).add(noiseCovariance);
        Matrix kalmanGain = predictedCovariance.multiply(projectionT).multiply(innovationCov.invert());

        // Replaces state and covariance with new matrices instead of assigning into the existing
        // ones.
        state = predictedState.add(kalmanGain.multiply(residual));
        covariance = identity.subtract(kalmanGain.multiply(stateProjection)).multiply(predictedCovariance);

        return state;
    }

    Matrix getState() {
        return state;
    }
}
