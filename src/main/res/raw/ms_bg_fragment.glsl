// Shader source: written with the camera (motion-sticker library).
