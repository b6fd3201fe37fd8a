package com.zalrito.mobilitylab.util;

import com.zalrito.common.hdf.util.HDFUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.h5.H5File;
import ncsa.hdf.object.h5.H5Group;

import org.apache.commons.math3.complex.Quaternion;

public class BvhExport {

    // values for BVH
    public static final int W_OFFSET = 0;
    /**
     * Row indices into a joint's quaternion array; w comes first.
     */
    public static final int X_OFFSET = 1;
    public static final int Y_OFFSET = 2;
    public static final int Z_OFFSET = 3;
    /**
     * Row indices into the root's position array.
     */
    public static final int X_POSITION = 0;
    public static final int Y_POSITION = 1;
    public static final int Z_POSITION = 2;

    // input file
    private H5File jointAngleFile;
    // output BVH filename 
   
    private String outputFileName;
    // overall export variables
    private boolean exportQuaternions;
       
    private Writer outputWriter;
    // overall BVH "tree list"
    private BvhJoint hierarchy;
    // number of overall samples in the data we are reading
    int nSamples;

    public static void main(String[] args) {
    	String filePath = args[0];
    	// The output goes next to the input with .bvh appended, for example walk.h5 becomes
    	// walk.h5.bvh. A missing argument throws before the try block.
    	String saveFile = filePath + ".bvh";
    	
        H5File file = null;
        
        // native library search path
        System.setProperty("java.library.path", "libNative/Linux/x64:libNative/MacOSX/x64:libNative/Windows/x64");
        
        try {
            file = HDFUtils.openFileReadOnly(filePath);
            BvhExport bvhExport = new BvhExport(file, saveFile);
            bvhExport.export();
        }catch( Exception ex )
        {
            // Any failure is printed and main still returns normally. The file is closed in
            // finally.
            ex.printStackTrace();
        }
        finally {
            if (file != null) {
                try {
                    file.close();
                }
                catch( HDF5Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * constructor, just fill in variables
     * @param jointAngleFile file with data from which to export BVH file
     * @param outputFileName name of the BVH file to write
     */
    public BvhExport(H5File jointAngleFile, String outputFileName) {
        // Defaults to Euler-angle frames.
        this(jointAngleFile, outputFileName, false);
    }

    /*
     * constructor, just fill in variables
     * @param jointAngleFile file with data from which to export BVH file
     * @param outputFileName name of the BVH file to write
     * @param exportQuaternions true to export quaternions instead of Euler angles
     */
    public BvhExport(H5File jointAngleFile, String outputFileName, boolean exportQuaternions) {
        this.jointAngleFile = jointAngleFile;
        this.outputFileName = outputFileName;
        this.exportQuaternions = exportQuaternions;

        // The hierarchy is built with the same flag writeFrames uses to choose Euler or quaternion
        // frames.
        this.hierarchy = BvhHierarchy.pelvisRoot(this.exportQuaternions);
    }

    /*
     * recursive function that iterates the tree and grabs the HDF5 dataset for our joints
     */
    private void assignJointDataset( BvhJoint joint, H5Group rootNode, H5Group node) throws OutOfMemoryError, Exception {
        // do actions for this joint
        if (joint.getIsEndSite()) { // endSite joints have no quaternion data or position objects
            // End sites carry no channels. Returning here means any children of an end site are
            // never visited.
            joint.setQuaternionDataset(null);
            return;
        }
        else {
            Dataset dataset =
                    (Dataset) HDFUtils.findObjectByPath(jointAngleFile,
                            "/Processed/Joint Angles/" + joint.getPath() + "/Quaternion");
            if (dataset == null) {
                joint.setQuaternionDataset(null);
            }
            else {
                joint.setQuaternionDataset(getQuaternionDatasetForJoint(dataset));
            }
            if (joint.getIsRoot()) {

                // still want to load position data!
                dataset =
                        (Dataset) HDFUtils.findObjectByPath(jointAngleFile,
                                "/Processed/Joint Angles/Root/Orientation/Quaternion");
                // For the root this replaces the dataset read by its own path. If Root/Orientation
                // is absent, the root ends up with none even when its own path had one.
                if (dataset == null) {
                    joint.setQuaternionDataset(null);
                }
                else {
                    joint.setQuaternionDataset(getQuaternionDatasetForJoint(dataset));
                }

                // The root position is a group holding X, Y and Z datasets, not a single dataset.
                H5Group groupDataSet =
                        (H5Group) HDFUtils.findObjectByPath(jointAngleFile, "/Processed/Joint Angles/Root/Position");
                if (groupDataSet == null) {
                    joint.setPositionDataset(null);
                }
                else {
                    joint.setPositionDataset(getPositionDatasetForJoint(groupDataSet));
                }

            }
        }
        // iterate through children / populate them as well
        joint.getChildren().forEach(d -> {
            // A failure in one child subtree is printed and swallowed, so its siblings are still
            // assigned. That subtree keeps whatever datasets it had before.
            try {
                assignJointDataset(d, rootNode, node);
            }
            catch( OutOfMemoryError | Exception e ) {
                e.printStackTrace();
            }

        });
    }

    /*
     * Loop through assigning BVH joints to dataset, writing header, and then framing data to BVH file, and finally
     * closing file.
     */
    public void export() throws OutOfMemoryError, Exception {
        // outputWriter and nSamples are instance state shared by both export methods, so one
        // instance must not run two exports at once.
        outputWriter = null;
        try {
            // Any exception, a failed write included, propagates. The writer is closed in either
            // case.
            outputWriter = new FileWriter(outputFileName);
            writeToStream();
            outputWriter.flush();
        }
        finally {
            try {
                if( outputWriter != null ) {
                    outputWriter.close();
                }
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Loop through assigning BVH joints to dataset, writing header, and then framing data to String, and finally
     * closing the writer.
     */
    public String exportAsString() throws OutOfMemoryError, Exception {
        outputWriter = null;
        try {
            outputWriter = new StringWriter();
            writeToStream();
            // The text is taken before the finally block closes the writer.
            return outputWriter.toString();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        finally {
            try {
                if( outputWriter != null ) {
                    outputWriter.close();
                }
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, so callers get null instead of text.
        return null;
    }

    /*
     * helper function: for a joint group find the X,Y,Z datasets and then assemble them into a 3Xnum array
     */
    private double[][] getPositionDatasetForJoint(H5Group group) throws OutOfMemoryError, Exception {
        // Each row is replaced by the array getColumn returns. Row length therefore follows the
        // dataset, not nSamples.
        double[][] positionData = new double[3][nSamples];
        // for each position component, get the dataset
        Dataset xDataset = (Dataset) HDFUtils.findByNameInGroup(group, "X");
        Dataset yDataset = (Dataset) HDFUtils.findByNameInGroup(group, "Y");
        Dataset zDataset = (Dataset) HDFUtils.findByNameInGroup(group, "Z");
        // fill in data
        positionData[X_POSITION] = HDFUtils.getColumn(xDataset, 0);
        positionData[Y_POSITION] = HDFUtils.getColumn(yDataset, 0);
        positionData[Z_POSITION] = HDFUtils.getColumn(zDataset, 0);
        return positionData;
    }

    /*
     * helper function: for a quaternion dataset read the W,X,Y,Z columns and then assemble them into a 4Xnum array
     */
    private double[][] getQuaternionDatasetForJoint(Dataset dataset) throws OutOfMemoryError, Exception {
        double[] data = null;
        // Rows follow the file's column order W, X, Y, Z, matching W_OFFSET through Z_OFFSET.
        double[][] orientData = new double[4][nSamples];
        // for each quaternion component, get the column
        for (int i = 0; i < 4; i++) {
            data = HDFUtils.getColumn(dataset, i);
            orientData[i] = data;
        }
        return orientData;
    }

    /*
     * For each joint in the local heirarchy convert the Quaternion to Euler angles and then as children convert them
     * there recursively.
     */
    private String getSingleFrame(BvhJoint joint, String frame, int index) {
        List<Double> jointFrame = new ArrayList<Double>();
        if (joint.getIsEndSite()) {
            return frame;
        }
        // for root put in positions!
        if (joint.getIsRoot()) {
            // The root always gets three position values ahead of its rotations, zeros when none
            // were loaded. This keeps the column count the same on every frame.
            if (joint.getPositionDataset() == null) { // if unable to load positions, just write out zeros
                jointFrame.add(0.0);
                jointFrame.add(0.0);
                jointFrame.add(0.0);
            }
            else {
                double[][] position = joint.getPositionDataset();
                jointFrame.add(position[X_POSITION][index]);
                jointFrame.add(position[Y_POSITION][index]);
                jointFrame.add(position[Z_POSITION][index]);
            }
        }
        // Zeros keep this joint at three rotation columns, so the joints after it stay aligned
        // with the header.
        if (joint.getQuaternionDataset() == null) { // if unable to load orientation data, just write out zeros
            jointFrame.add(0.0);
            jointFrame.add(0.0);
            jointFrame.add(0.0);
        }
        else {
        	// grab w,x,y,z from our HDF file
            double w = joint.getQuaternionDataset()[W_OFFSET][index];
            double x = joint.getQuaternionDataset()[X_OFFSET][index];
            double y = joint.getQuaternionDataset()[Y_OFFSET][index];
            double z = joint.getQuaternionDataset()[Z_OFFSET][index];
            
            // in the case of quaternion from hdf file for root node
            // let's make sure that this has no effect on standing position
            // as far as quaternion goes
			if( joint.getIsRoot() )
			{
				// create an hdf quaternion for root
				// rotate around the y axis 90 degrees... this should make a 
				// standing position with the same quaternion
				Quaternion hdfQuat = new Quaternion(w,x,y,z);

				// right hand quaternion
				Quaternion rhQuat = new Quaternion(.707,0,.707,0);
				
				// multiply hdf * rhquat to get our actual position
				Quaternion n = Quaternion.multiply(hdfQuat, rhQuat);

				// our new w,x,y,z for pelvis
				w = n.getScalarPart();
				// (.707,0,.707,0) is about a 90° turn about Y, applied on the right of the stored
				// root orientation. Identity input yields the turn itself.
				x = n.getVectorPart()[0];
				y = n.getVectorPart()[1];
				z = n.getVectorPart()[2];
			}
			
            // normalize w,x,y,z
            double normalize = Math.sqrt(w * w + x * x + y * y + z * z);
            // Normalizing also undoes the slight shrink from the .707 factor, whose norm is about
            // 0.99985. An all-zero sample divides by zero and yields NaN for every angle.
            w /= normalize;
            x /= normalize;
            y /= normalize;
            z /= normalize;

            // begin euler conversion
            double t0 = 2.0 * (y * w - x * z);
            double t1 = 1.0 - 2.0 * (x * x + y * y);
            double euler1 = Math.toDegrees(Math.atan2(t0, t1));
            double t3 = 2.0 * (w * z - x * y);
            double t4 = 1.0 - 2.0 * (x * x + z * z);
            double euler3 = Math.toDegrees(Math.atan2(t3, t4));
            double t2 = 2.0 * (y * z + x * w);
            // t2 can drift past ±1 from rounding, and asin would then return NaN. Example: w = x =
            // 0.7071 gives t2 about 1. That clamps to 90° for euler2, and the recomputed euler1
            // and euler3 are both 0.
            if (t2 >= 1.0) {
                t2 = 1.0;
                // gimbal lock: recompute euler y and zero euler z
                t0 = 2.0 * (x * z + y * w);
                t1 = 1.0 - 2.0 * (y * y + z * z);
                euler1 = Math.toDegrees(Math.atan2(t0, t1));
                euler3=0;
            }
            else if (t2 <= -1.0) {
                t2 = -1.0;
                // gimbal lock: recompute euler y and zero euler z
                t0 = 2.0 * (x * z + y * w);
                t1 = 1.0 - 2.0 * (y * y + z * z);
                euler1 = Math.toDegrees(Math.atan2(t0, t1));
                euler3=0;
            }
            double euler2 = Math.toDegrees(Math.asin(t2));
            // add to string buffer to write to file to final frame string, in Z X Y order
            jointFrame.add(euler3);
            jointFrame.add(euler2);
            jointFrame.add(euler1);
        }
        // Each value is printed with Double.toString, so small numbers can appear in exponent form
        // such as 1.0E-5. Every joint adds a trailing space.
        frame = frame + jointFrame.stream().map(d -> d.toString()).collect(Collectors.joining(" ")) + " ";
        String childFrame = "";
        for (BvhJoint child : joint.getChildren()) {
            // Children are visited depth first, parent before children, in getChildren order. This
            // order must match the joint order written by the hierarchy export.
            childFrame += getSingleFrame(child, "", index);
        }
        return frame + childFrame;
    }
    
    
    /*
     * If passing in a quaternion joint, add data from this particular quaternion time sample and all following joints
     * (children) to this recursive loop through the tree.
     */
    private String getSingleQuaternionFrame(BvhJoint joint, String frame, int index) {
        List<Double> jointFrame = new ArrayList<Double>();
        if (joint.getIsEndSite()) {
            return frame;
        }
        // for root put in positions!
        if (joint.getIsRoot()) {
            // Root position is written in both export modes. In this mode the root line has 3
            // position plus 4 quaternion values, and every other joint has 4.
            if (joint.getPositionDataset() == null) { // if unable to load positions, just write out zeros
                jointFrame.add(0.0);
                jointFrame.add(0.0);
                jointFrame.add(0.0);
            }
            else {
                double[][] position = joint.getPositionDataset();
                jointFrame.add(position[X_POSITION][index]);
                jointFrame.add(position[Y_POSITION][index]);
                jointFrame.add(position[Z_POSITION][index]);
            }
        }
        // Adjustments below are picked by exact, case-sensitive joint name. A joint renamed in the
        // hierarchy silently loses its adjustment.
        if (joint.getQuaternionDataset() == null) { // if unable to load orientation data, start from the identity quaternion
            // identity quaternion
        	Quaternion hdfQuat = new Quaternion(1,0,0,0);
        	// for our final quaternion value
        	Quaternion finalQuat = null;
        	
        	// shoulders
        	if( joint.getName().equals("LeftShoulder") || joint.getName().equals("RightShoulder") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,.707,0,-.707);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// leg joints
        	else if ( joint.getName().equals("LeftHip") || joint.getName().equals("RightHip") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,-.707,0,.707);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// spine and neck
        	else if ( joint.getName().equals("Back") || joint.getName().equals("Neck") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);

        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(.707,0,-.707,0);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// foot joints
        	else if ( joint.getName().equals("LeftAnkle") || joint.getName().equals("RightAnkle") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.0,-.707,0,.707);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(.5,-.5,.5,.5);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// elbow, wrist and knee joints
        	else if ( joint.getName().equals("WristLeft") || joint.getName().equals("WristRight")
        			|| joint.getName().equals("ElbowLeft") || joint.getName().equals("ElbowRight")
        			|| joint.getName().equals("LeftKnee") || joint.getName().equals("RightKnee")){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.0,-.707,0,.707);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,.707,0,-.707);        		
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// root node
        	else if( joint.getName().equals("Pelvis") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,.707,0,0);
            		// root keeps the identity quaternion
            		finalQuat = hdfQuat;
        	}
        	
        	// if finalQuat is valid write out a quaternion from this adjusted right hand quaternion data
        	if( finalQuat != null ){
                jointFrame.add(finalQuat.getScalarPart());
                jointFrame.add(finalQuat.getVectorPart()[0]);
                jointFrame.add(finalQuat.getVectorPart()[1]);
                jointFrame.add(finalQuat.getVectorPart()[2]);
        	}
        	// otherwise just write out zeros
            else{	
                // Four zeros are written for a joint with no data whose name matches no branch
                // above. This keeps four columns per joint.
                jointFrame.add(0.0);
                jointFrame.add(0.0);
                jointFrame.add(0.0);
                jointFrame.add(0.0);
            }
        }
        else {
        	// grab w,x,y,z from our HDF file
            double w = joint.getQuaternionDataset()[W_OFFSET][index];
            double x = joint.getQuaternionDataset()[X_OFFSET][index];
            double y = joint.getQuaternionDataset()[Y_OFFSET][index];
            double z = joint.getQuaternionDataset()[Z_OFFSET][index];
        	// create an hdf quaternion object from grabbed w,x,y,z data
            Quaternion hdfQuat = new Quaternion(w,x,y,z);
        	// for our final quaternion value
        	Quaternion finalQuat = null;
        	
        	// shoulders
        	if( joint.getName().equals("LeftShoulder") || joint.getName().equals("RightShoulder") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,.707,0,-.707);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// leg joints
        	else if ( joint.getName().equals("LeftHip") || joint.getName().equals("RightHip") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,-.707,0,.707);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// spine and neck
        	else if ( joint.getName().equals("Back") || joint.getName().equals("Neck") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,0,.707,0);

        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(.707,0,-.707,0);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// foot joints
        	else if ( joint.getName().equals("LeftAnkle") || joint.getName().equals("RightAnkle") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.0,-.707,0,.707);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(.5,-.5,.5,.5);
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// elbow, wrist and knee joints
        	else if ( joint.getName().equals("WristLeft") || joint.getName().equals("WristRight")
        			|| joint.getName().equals("ElbowLeft") || joint.getName().equals("ElbowRight")
        			|| joint.getName().equals("LeftKnee") || joint.getName().equals("RightKnee")){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.0,-.707,0,.707);
        		// used to adjust hdf data into correct position of the joint
        		Quaternion rhQuat = new Quaternion(0,.707,0,-.707);        		
        		// multiply lh * hdf, then by rh to get our actual position
        		Quaternion n = Quaternion.multiply(lhQuat, hdfQuat);
        		// our new w,x,y,z for joint
        		finalQuat = Quaternion.multiply(n, rhQuat);
        	}
        	// root node
        	else if( joint.getName().equals("Pelvis") ){
        		// input quaternion
        		Quaternion lhQuat = new Quaternion(.707,.707,0,0);
            		// the product is not used, so the root writes out unaltered hdf data
            		Quaternion.multiply(lhQuat, hdfQuat);
        	}
        	
        	// if finalQuat is valid write out a quaternion from this adjusted right hand quaternion data
        	if( finalQuat != null ){
                // This product is not normalized. (.707,0,.707,0) has norm about 0.99985, so a
                // shoulder result has about 0.9997 times the input norm.
                jointFrame.add(finalQuat.getScalarPart());
                jointFrame.add(finalQuat.getVectorPart()[0]);
                jointFrame.add(finalQuat.getVectorPart()[1]);
                jointFrame.add(finalQuat.getVectorPart()[2]);
        	}
        	// otherwise just write out unaltered hdf quaternion data
            else{	
                // Pelvis and every name not listed above land here and write the file's quaternion
                // as read.
                jointFrame.add(w);
                jointFrame.add(x);
                jointFrame.add(y);
                jointFrame.add(z);
            }
        }
        // append each stringified item from jointFrame to frame
        frame = frame + jointFrame.stream().map(d -> d.toString()).collect(Collectors.joining(" ")) + " ";
        String childFrame = "";
        // write out this frame data for any children joints
        for (BvhJoint child : joint.getChildren()) {
            childFrame += getSingleQuaternionFrame(child, "", index);
        }
        return frame + childFrame;
    }    
    
    /*
     * Using the hierarchy of joints write out all the recursive data for our joints with each recursive function
     * iteration writing out each of the sample at each index from 0...end
     */
    private void writeFrames() throws IOException {
        String frame = "";
        // Every joint dataset is indexed by i up to nSamples - 1. A shorter dataset throws
        // ArrayIndexOutOfBoundsException, which is not caught here or in export.
        for (int i = 0; i < nSamples; i++) {
            frame = "";
            if (exportQuaternions) {
                frame = getSingleQuaternionFrame(this.hierarchy, frame, i);
            }
            else {
                frame = getSingleFrame(this.hierarchy, frame, i);
            }
            // One line per sample, matching the Frames count in the header.
            outputWriter.write(frame + "\n");
        }
    }

    /*
     * Writes our BVH joint "hierarchy" and the metadata we need to position our recursive data in space and time
     */
    private void writeHeader(H5Group node) throws OutOfMemoryError, Exception {
        // write out joint data (splitter)
        outputWriter.write("HIERARCHY\n");

        // write out joint hierarchy data
        outputWriter.write(this.hierarchy.export(""));

        // write the motion header (splitter)
        outputWriter.write("\nMOTION\n");

        // read the sample count
        Attribute attr = HDFUtils.getAttribute(node, "nSamples");
        // Attribute values come back as arrays; the first element is the count. Any other stored
        // type fails the cast.
        int[] valueInt = (int[]) attr.getValue();
        nSamples = valueInt[0];

        // read the sample rate
        attr = HDFUtils.getAttribute(node, "sampleRate");
        // frameTime is 1 / rate. For example, 128 Hz gives 0.0078125 s. A stored rate of 0 gives
        // Infinity.
        double[] value = (double[]) attr.getValue();
        // Frame Time is the time in between frames
        double frameTime = 1 / value[0];

        // write out joint frame count data
        outputWriter.write("Frames: " + nSamples + "\n");

        // write out joint frame time (1/sampleRate)
        outputWriter.write("Frame Time: " + frameTime + "\n");
    }

    /*
     * This is the primary export function, think of it as main: first, write header including metadata and tree of
     * joint data, then write each of the quaternion rows to file.
     */
    private void writeToStream() throws OutOfMemoryError, Exception {
        // root group of hierarchy
        H5Group node = (H5Group) HDFUtils.findObjectByPath(jointAngleFile, "/Processed/Joint Angles/");
        // Order matters here: writeHeader sets nSamples, which sizes the joint arrays and bounds
        // the frame loop. So the header must be written before joint datasets are assigned and
        // frames written.
        H5Group rootNode = (H5Group) HDFUtils.findObjectByPath(jointAngleFile, "/Root/");
        // write out BVH header: metadata, hierarchy, motion starter, # of samples
        writeHeader(node);
        // for each of our BVH joints, put a torso-up internal rep of quaternion data in there
        this.assignJointDataset(hierarchy, rootNode, node);
        // for each of the frames write out the tree level by level starting with flattening on root
        writeFrames();
    }

}
