package com.zalbevex.androidlib.opengl;

/**
 * Render-to-texture target. WormRenderer keeps a field of this type; nothing calls a member of
 * it yet.
 */
public class GLTextureRender
{
}
