package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton holding the validation dialog's state: the selected button, a bounded log of messages,
 * and the last two texture ids for later deletion.
 */
public class ValidationTexture {
    
    public int m_SelectedIndex;
    public static final int ITEMLIMIT = 15; 
    public List<String> m_Items;
    public static int[] m_FormerTextures = new int[1];
    public static int[] m_FormerFormer   = new int[1];
    public static LinkedList<Integer> fifo = new LinkedList<Integer>();    

    private boolean m_IfShow;
    private static ValidationTexture m_Instance;
    private List<String> m_LogMessage = new LinkedList<String>();
    public boolean m_IfLogMode;

    private ValidationTexture() {
    }

    private int btnSelection = 1;

    /**
     * Clear the button selection state to the default
     * state (treat the button 1 as default selected)       
     */
    public void clear() {
        btnSelection = 1;
    }

    /**
     * Get the unique instance of this class, the type of 
     * the instance is Singleton , ensures that only a single
     * object instance is allowed.
     * @return unique instance of this class
     */
    public static ValidationTexture getInstance() {
        if (m_Instance == null) {
            m_Instance = new ValidationTexture();
        }

        return m_Instance;
    }
    
    /**
     * Keeps at most ITEMLIMIT (15) lines. When full, every entry shifts one place toward the front
     * and the new line is appended, so the oldest line is dropped.
     */
    public void  pushLogMessage(String line){
    	if(ITEMLIMIT == m_LogMessage.toArray().length){
    		for(int i = 0; i < ITEMLIMIT - 1; i++){   			
    			m_LogMessage.set(i, m_LogMessage.get(i+1));
    		}
    		m_LogMessage.remove(ITEMLIMIT-1);
    		m_LogMessage.add(line);
    	}
    	else{   		
    		m_LogMessage.add(line);
    	}
    }
    
    /**
     * Every call draws the dialog with the current btnSelection, clears the color and depth
     * buffers, and generates a new texture. It needs a current GL context on the calling thread.
     * Nothing here deletes that texture; clearFormerData does.
     */
    public int getDialogTexture(int width, int height, String message,boolean validateRequired) {
    	
        Bitmap dialogBackground = ZenraliaPaySdkCanvas.drawValidation(validateRequired,width, height, message,btnSelection);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int txtures[] = new int[1];
        GLES20.glGenTextures(1, txtures, 0);

        int textureId = txtures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                               GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                               GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        
        //texImage2D会将纹理数据拷贝到显卡的内存里，bitmap不再需要
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, dialogBackground, 0);

        return textureId;
    }
    
    
    /**
     * Keeps two generations of texture ids, with 0 meaning none. An id is deleted two calls after
     * it was passed in, unless it equals newData. Example with calls 5, 6, 7: nothing is deleted
     * until the call with 7, which deletes 5 and leaves 6 and 7 held.
     */
    public void clearFormerData(int newData)
    {
         if(m_FormerFormer[0] != 0 && m_FormerFormer[0] != newData)
        {
        	GLES20.glDeleteTextures(1, m_FormerFormer, 0); 
        }
        
        if(m_FormerTextures[0] != 0)
        {
        	m_FormerFormer[0] = m_FormerTextures[0];
        }
        m_FormerTextures[0] = newData; 
        
    }
    
    /**
     * Change the button selection state to contrary state
     * (if button 1 is currently selected, then change button
     * selection state to button 2; and vice versa).
     */
    public void btnSelectionChange() {
        // Only 2 maps to 1 and 1 maps to 2; any other stored value becomes 1.
        if (btnSelection == 1) {
            btnSelection = 2;
        } else {
            btnSelection = 1;
        }
    }

    /**
     * Get the seleected button in the current validation panel.
     * @return The integer value indicate which button is selected.
     */
    public int getSelectedBtn() {
        return btnSelection;
    }

    /**
     * The value is not checked, so anything other than 1 or 2 is stored as given.
     */
    public void setBtnSelection(int btnSelection){
    	this.btnSelection = btnSelection;
    }

}
