package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.IntColumn;

import java.io.Serializable;

/**
 * A simple class to store info about the discretization (how to go from discrete to continuous space)
 * of one or more variables.
 * So we have along every dimension:
 *    min value, step and sample size
 * which results in a region in which the pdf is non zero.
 */
public class DiscretizationProps implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_SAMPLE_SIZE = 100;

    // scale of the skirt added on both sides of the data range:
    // skirt = 10 * SKIRT_FACTOR * range / nbr of data rows
    public static int SKIRT_FACTOR = 1;

    public int mNbrDimensions;
    /** array of nbr of samples per dimension. */
    public int[] mSampleSizeArray;

    /** Array of steps in function space, which we will use to get an integer value for which
     *  the continuous case may be discretized.
     *  Note: a step of 0.05 in a 10-value array is the same as a step of 0.1 in a 5-value array */
    public float[] mStepArray;

    /** array of corresponding min values in function space (=range), which we will use to get an integer value for which
     *  the continuous case may be discretized */
    public float[] mMinArray;
    public float[] mMaxArray;

    /** per dimension the product of the sample sizes of all following dimensions. */
    public int[] mBlockArray;
    /** the box has a size of n = product of all x in stepArray
     * times p(x) yields the probability over the continuous box. */
    public float mNorm;

    /** DiscretisationProps for the box around the data, with the given sample size for non-integer columns. */
    public DiscretizationProps(DataSet data, int sampleSize) {
        // The sample sizes must be computed in a static call because nothing may run before
        // this(...).
        this(data, createSampleSizeArray(data, sampleSize));
    }

    /** @param samplesizearray = the nbr of samples for each dimension. */
    public DiscretizationProps(DataSet data, int[] samplesizearray) {
        // initialize() allocates fresh zeroed arrays, so it must come before the sample sizes are
        // assigned, or it would wipe them. calculateBox() then reads those sizes to derive the
        // steps.
        initialize(data.size());
        mSampleSizeArray = samplesizearray;
        calculateBox(data);
    }
    
    /**
     * @param minarray = contains the min value for each dimension.
     * @param steparray = the step between two different integer values, when they are discretized in function space.
     * @param samplesizearray = per dimension we calculate max value = min value + samples[i] x step[i]
     */
    public DiscretizationProps(float[] minarray, float[] steparray, int[] samplesizearray) {
        mNbrDimensions = minarray.length;
        mStepArray = steparray;
        mSampleSizeArray = samplesizearray;
        mMinArray = minarray;
        mMaxArray = new float[mNbrDimensions];
        mBlockArray = new int[mNbrDimensions];
        mNorm = 1;
        for (int i = 0; i < mNbrDimensions; i++) {
            // The box ends after sampleSize steps. For example, min 0, step 0.5 and 4 samples give
            // max 2.
            mMaxArray[i] = mMinArray[i] + mSampleSizeArray[i] * mStepArray[i];
            mBlockArray[i] = 1;
            for (int j = (i+1); j < mNbrDimensions; j++) {
                mBlockArray[i] *= mSampleSizeArray[j];
            }
            // mNorm ends as the product of all steps, which is the volume of one cell.
            mNorm *= mStepArray[i];
        }
    }
    
    public DiscretizationProps(int nbrDimensions, float min, float step, int sampleSize) {
        this(createConstantArray(nbrDimensions, min),
             createConstantArray(nbrDimensions, step),
             createConstantArray(nbrDimensions, sampleSize));
    }
    
    public DiscretizationProps(float min, float max) {
    	initialize(1);
    	mMinArray[0] = min;
    	mMaxArray[0] = max;
    	// This is fixed at 100 samples, so [0, 10] gives a step of 0.1.
    	mSampleSizeArray[0] = DEFAULT_SAMPLE_SIZE;
    	mStepArray[0] = (mMaxArray[0] - mMinArray[0]) / mSampleSizeArray[0];
    	mBlockArray[0] = 1;
        mNorm = mStepArray[0];
    }

    public DiscretizationProps(float min, float step, int sampleSize) {
        initialize(1);
        mStepArray[0] = step;
    	mSampleSizeArray[0] = sampleSize;
    	mMinArray[0] = min;
    	mMaxArray[0] = mMinArray[0] + mSampleSizeArray[0] * mStepArray[0];
    	mBlockArray[0] = 1;
        mNorm = step;
    }
    

    /**
     * We will default to a continuous discr. box of size 100 per dimension,
     * which also determines the sample size per dimension.
     * @param minarray = contains the min value for each dimension.
     * @param maxarray = maximum value for each dimension
     * Per dimension we calculate the step as (max - min) / sample size (100 by default).
     */
    public DiscretizationProps(float[] minarray, float[] maxarray) {
        // The given arrays are stored as they are, not copied, so later changes by the caller show
        // through here.
        mNbrDimensions = minarray.length;
        mMinArray = minarray;
        mMaxArray = maxarray;
        mSampleSizeArray = new int[mNbrDimensions];
        mStepArray = new float[mNbrDimensions];
        mBlockArray = new int[mNbrDimensions];
        mNorm = 1;
        for (int i = 0; i < mNbrDimensions; i++) {
            mSampleSizeArray[i] = DEFAULT_SAMPLE_SIZE;
            mStepArray[i] = (mMaxArray[i] - mMinArray[i]) / mSampleSizeArray[i];
        }
        for (int i = 0; i < mNbrDimensions; i++) {
            mBlockArray[i] = 1;
            for (int j = (i+1); j < mNbrDimensions; j++) {
                mBlockArray[i] *= mSampleSizeArray[j];
            }
            mNorm *= mStepArray[i];
        }
    }
    
    public DiscretizationProps(int nbrDimensions, float min, float max) {
        this(createConstantArray(nbrDimensions, min),
             createConstantArray(nbrDimensions, max));
    }



    /**
     * This replaces every array with a zero-filled one of the new length. mNorm is left unchanged.
     */
    public void initialize(int nbrDimensions) {
        mNbrDimensions = nbrDimensions;        
        mSampleSizeArray = new int[mNbrDimensions];
        mStepArray = new float[mNbrDimensions];
        mMinArray = new float[mNbrDimensions];
        mMaxArray = new float[mNbrDimensions];
        mBlockArray = new int[mNbrDimensions];
    }

    public static int[] createSampleSizeArray(DataSet data, int sampleSize) {
        int nbrDimensions = data.size();
        int[] sampleSizeArray = new int[nbrDimensions];
        for (int m = 0; m < nbrDimensions; m++ ) {
            if (data.get(m) instanceof IntColumn) {
                // Integer columns get one sample per integer value. For example, values 2..6 give
                // 6 - 2 + 1 = 5 samples.
                sampleSizeArray[m] = (int) (((IntColumn)data.get(m)).max() - ((IntColumn)data.get(m)).min()) + 1;
            } else {
                sampleSizeArray[m] = sampleSize;
            }
        }
        return sampleSizeArray;
    }

    public void calculateBox(DataSet data) {
        mNorm = 1;
        for (int k = 0; k < mNbrDimensions; k++) {
            if (data.get(k) instanceof IntColumn) {
                // Integer columns keep their exact range with a step of 1 and get no skirt.
                mStepArray[k] = 1;
                mMinArray[k] = (float) ((ColumnExt)data.get(k)).min();
                mMaxArray[k] = (float) ((ColumnExt)data.get(k)).max();
            }
            else {
                float min = (float) ((ColumnExt)data.get(k)).min();
                float max = (float) ((ColumnExt)data.get(k)).max();
                
                // For example, data in [0, 10] over 100 rows with SKIRT_FACTOR 1 gives a skirt of
                // 10 * 1 * 10 / 100 = 1, so the box becomes [-1, 11]. A constant column gets no
                // skirt and a step of 0.
                float sideskirt = 10 * SKIRT_FACTOR * (max - min) / data.getMaxRowCount();
                
                mMinArray[k] = min - sideskirt;
                mMaxArray[k] = max + sideskirt;
                mStepArray[k] = (mMaxArray[k] - mMinArray[k]) / mSampleSizeArray[k];
            }

            // Strides are laid out row-major, with the last dimension varying fastest. Sample
            // sizes {10, 5, 4} give blocks {20, 4, 1}.
            mBlockArray[k] = 1;
            for (int i = (k+1); i < mNbrDimensions; i++) {
                mBlockArray[k] *= mSampleSizeArray[i];
            }
            // p(x) times this cell volume gives the probability mass of one cell.
            mNorm *= mStepArray[k];
        }
    }

    private static float[] createConstantArray(int nbrDimensions, float f) {
        float[] arr = new float[nbrDimensions];
        for (int i = 0; i < nbrDimensions; i++) {
            arr[i] = f;
        }
        return arr;
    }
    
    private static int[] createConstantArray(int nbrDimensions, int f) {
        int[] arr = new int[nbrDimensions];
        for (int i = 0; i < nbrDimensions; i++) {
            arr[i] = f;
        }
        return arr;
    }


    /**
     * This overloads rather than overrides Object.equals, so hash-based collections still compare
     * by identity. Only min, step and sample size are compared, with exact float equality, because
     * max, block and norm are derived from them. A null argument throws NullPointerException.
     */
    public boolean equals(DiscretizationProps discrProps) {
        if (discrProps == this) {
            return true;
        }        
        if (mNbrDimensions != discrProps.mNbrDimensions) {
            return false;
        }
        for (int i = 0; i < mNbrDimensions; i++) {
            if (mMinArray[i] != discrProps.mMinArray[i]) {
                return false;
            }
            if (mStepArray[i] != discrProps.mStepArray[i]) {
                return false;
            }
            if (mSampleSizeArray[i] != discrProps.mSampleSizeArray[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < mNbrDimensions; i++) {
            if (i > 0) {
                str.append(" - ");
            }
            // Each dimension is printed as "Dim i: samples in [min, max]", joined by " - ".
            str.append("Dim "+i+": "+mSampleSizeArray[i]+" in ["+mMinArray[i]+", "+mMaxArray[i]+"]");
        }
        return str.toString();
    }
    
}
