// Bilateral blur pass: nine sample points along (texelWidthOffset, texelHeightOffset) around
// each texel, the centre at index 4.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
varying vec2 textureCoordinate;
varying vec2 blurCoordinates[9];

void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);
    for (int i = 0; i < 9; i++) {
        blurCoordinates[i] = inputTextureCoordinate.xy + singleStepOffset * float(i - 4);
    }
}
