// Round vignette: darkens outside a circle of the frame's width, kept round on any frame by
// aspectRatio (height / width).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float aspectRatio;

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec2 fromCenter = vec2(textureCoordinate.x - 0.5, (textureCoordinate.y - 0.5) * aspectRatio);
    float outside = smoothstep(0.35, 0.6, length(fromCenter));
    gl_FragColor = vec4(base.rgb * (1.0 - outside), base.a);
}
