precision highp float;
 varying highp vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
 
 uniform vec4 color;
 uniform vec4 color2;
 uniform int direction;
 uniform mediump float opacity;
 
 void main()
 {
     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);
     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;
     mediump vec4 blend = mix(color, color2, gradation);
     
     mediump float ra;
     if (2.0 * base.r < base.a) {
         ra = 2.0 * blend.r * base.r + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);
     } else {
         ra = blend.a * base.a - 2.0 * (base.a - base.r) * (blend.a - blend.r) + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);
     }
     
     mediump float ga;
     if (2.0 * base.g < base.a) {
         ga = 2.0 * blend.g * base.g + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);
     } else {
         ga = blend.a * base.a - 2.0 * (base.a - base.g) * (blend.a - blend.g) + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);
     }
     
     mediump float ba;
     if (2.0 * base.b < base.a) {
         ba = 2.0 * blend.b * base.b + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);
     } else {
         ba = blend.a * base.a - 2.0 * (base.a - base.b) * (blend.a - blend.b) + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);
     }
     
     vec3 blended = vec3(ra, ga, ba);
     vec3 frag = mix(base.rgb, blended, opacity);
     gl_FragColor = vec4(frag, 1.0);
 }
