/*
 * Shared base for GLSL programs. Subclasses compile their shader pair in setupShaders through
 * compileShaders, which calls back into bindAttributes before linking. Textures are kept in a map
 * from sampler name to id, filled by loadTexture or addTexture. applyUniforms makes the program
 * current and binds every texture so that subclasses can write their own uniforms afterwards.
 * setMatrix stores the projection matrix and getMatrix returns it to those subclasses.
 */
package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.text.TextUtils;

import app.util2.Logger;

import java.util.HashMap;
import java.util.Map;

import static android.opengl.GLES20.*;

public abstract class ShaderProgram {
    public final Map<String, Integer> textures = new HashMap<>();
    public int program;
    /**
     * Null until setMatrix is called; subclasses read it from offset 0 when they send the
     * projection uniform.
     */
    public float[] matrix;

    public final void bindTextures() {
        // Units are handed out in the HashMap's iteration order, which is not fixed. i advances
        // only for samplers the program has, so a texture whose name has no uniform stays on a
        // unit that the next entry then takes over.
        int i = 0;
        for (Map.Entry<String, Integer> entry : textures.entrySet()) {
            String name = entry.getKey();
            int texture = entry.getValue();

            glActiveTexture(GL_TEXTURE0 + i);
            glBindTexture(GL_TEXTURE_2D, texture);

            int uniform = glGetUniformLocation(getProgram(), name);
            if (uniform != -1) {
                glUniform1i(uniform, i);
                i++;
            }
        }
    }

    public void compileShaders(String vertexSourceCode, String fragmentSourceCode) {
        int vertexShader = glCreateShader(GL_VERTEX_SHADER);
        glShaderSource(vertexShader, vertexSourceCode);
        glCompileShader(vertexShader);

        // The info log is printed even when compilation succeeds, because it can hold compiler
        // warnings.
        String vertexInfoLog = glGetShaderInfoLog(vertexShader);
        if (!TextUtils.isEmpty(vertexInfoLog)) {
            Logger.printInfo("Vertex Shader Info", vertexInfoLog);
        }

        int[] shaderCompileStatus = new int[1];
        glGetShaderiv(vertexShader, GL_COMPILE_STATUS, shaderCompileStatus, 0);

        // A failed compile returns without touching program, so it keeps its previous value, which
        // is 0 on a new instance.
        if (shaderCompileStatus[0] == 0) {
            Logger.printError(getClass().getName(), "Vertex shader compilation failed");
            Logger.printInfo("Vertex Shader", vertexSourceCode);
            glDeleteShader(vertexShader);
            return;
        }

        int fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
        glShaderSource(fragmentShader, fragmentSourceCode);
        glCompileShader(fragmentShader);

        String fragmentInfoLog = glGetShaderInfoLog(fragmentShader);
        if (!TextUtils.isEmpty(fragmentInfoLog)) {
            Logger.printInfo("Fragment Shader Info", fragmentInfoLog);
        }

        glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, shaderCompileStatus, 0);

        if (shaderCompileStatus[0] == 0) {
            Logger.printError(getClass().getName(), "Fragment shader compilation failed");
            Logger.printInfo("Fragment Shader", fragmentSourceCode);
            glDeleteShader(vertexShader);
            glDeleteShader(fragmentShader);
            return;
        }

        program = glCreateProgram();

        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);

        // Attribute locations bound here take effect only when the program links, so this call
        // must stay between attaching and linking.
        bindAttributes();

        glLinkProgram(program);

        String programInfoLog = glGetProgramInfoLog(program);
        if (!TextUtils.isEmpty(programInfoLog)) {
            Logger.printInfo("Program link log", programInfoLog);
        }

        int[] programLinkStatus = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, programLinkStatus, 0);

        // The linked program keeps its compiled code, so the shader objects are released whether
        // or not linking succeeded.
        glDetachShader(program, vertexShader);
        glDeleteShader(vertexShader);
        glDetachShader(program, fragmentShader);
        glDeleteShader(fragmentShader);

        if (programLinkStatus[0] == 0) {
            Logger.printError(getClass().getName(), "Program link failed");
            glDeleteProgram(program);
            program = 0;
        }
    }

    public int getProgram() {
        return program;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public void addTexture(int texture, String name) {
        textures.put(name, texture);
    }

    public void loadTexture(Bitmap bitmap, String name) {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps, together with clamp-to-edge wrapping, lets OpenGL ES
        // 2.0 sample bitmaps whose sides are not powers of two.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        // The local array shadows the field, hence this.textures; if the name already exists, the
        // new id replaces the old one.
        this.textures.put(name, textures[0]);
    }

    public void applyUniforms(float[] modelViewMatrix, int modelViewMatrixOffset) {
        glUseProgram(program);
        bindTextures();
    }

    public abstract void bindAttributes();

    public abstract void setupShaders();

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }
}
